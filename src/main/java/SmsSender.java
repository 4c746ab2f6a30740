/*
 * Sends a text message through the Wireless Messaging API and reports the outcome as a byte code.
 * On construction it reads three ints from the /w.w resource into a code string of the form
 * G<first>W<second>PS<third>, keeping the first as gameId; if the resource is absent or
 * unreadable, both fields become NOFILE. pay sends the command J 236 to the fixed address, with a
 * payload made of the command, the code string, PM and the caller's byte. Results are 0 when sent,
 * 1 when the platform refuses permission, 2 on an I/O failure and -1 for any other exception.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
    private static final String appId = "SMS_SERVICE_NUMBER";
    private String gameId = null;
    private String codeString = null;
    private static String gameName;

    public SmsSender() {
        this.loadConfig();
    }

    private void loadConfig() {
        String string;
        if ((string = this.readConfigFile()) != null) {
            this.codeString = string;
            return;
        }
        this.gameId = "NOFILE";
        this.codeString = "NOFILE";
    }

    private String readConfigFile() {
        String string = null;
        // A missing resource leaves string null here, so loadConfig falls back to NOFILE.
        InputStream inputStream = this.getClass().getResourceAsStream("/w.w");
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        if (inputStream != null) {
            try {
                this.gameId = String.valueOf(dataInputStream.readInt());
                // The readInt calls read big-endian ints in order, so the values 123, 4 and 5
                // yield G123W4PS5.
                string = new StringBuffer("G").append(this.gameId).append("W").append(dataInputStream.readInt()).append("PS").append(dataInputStream.readInt()).toString();
            }
            catch (IOException iOException) {
                // On a short file string stays null, so loadConfig replaces even an already-read
                // gameId with NOFILE.
                iOException.printStackTrace();
            }
            finally {
                try {
                    dataInputStream.close();
                }
                catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
        }
        return string;
    }

    private byte sendPayment(byte by) {
        return this.sendSms(appId, "J 236", String.valueOf(by));
    }

    /**
     * Returns the send result code unchanged; zero means the message was handed to the connection.
     */
    public final byte pay(byte by) {
        byte by2;
        if ((by2 = this.sendPayment(by)) != 0) {
            return by2;
        }
        return 0;
    }

    private byte sendSms(String string, String string2, String string3) {
        // Starts at 2 because the IOException handler leaves it alone, so that failure reports 2.
        int n = 2;
        MessageConnection messageConnection = null;
        System.out.println(new StringBuffer("strDictate==").append(string2).toString());
        System.out.println(new StringBuffer("strPort==").append(string).toString());
        try {
            String string4;
            TextMessage textMessage = (TextMessage)(messageConnection = (MessageConnection)Connector.open(string4 = new StringBuffer("sms://").append(string).toString())).newMessage("text");
            textMessage.setAddress(string4);
            // For example, command J 236 with code G1W2PS3 and value 5 gives the payload J
            // 236G1W2PS3PM5.
            textMessage.setPayloadText(new StringBuffer(String.valueOf(string2)).append(this.codeString).append("PM").append(string3).toString());
            messageConnection.send(textMessage);
            n = 0;
        }
        catch (SecurityException securityException) {
            n = 1;
            System.out.println("SEND_USERCANCLE");
        }
        catch (IOException iOException) {
            System.out.println("SEND_FAIL");
        }
        catch (Exception exception) {
            System.out.println("SEND_NOREC");
            n = -1;
        }
        finally {
            // Closes the connection whichever branch ran; it stays null if Connector.open itself
            // failed.
            try {
                if (messageConnection != null) {
                    messageConnection.close();
                }
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
        return (byte)n;
    }

    static {
        String[] stringArray = new String[]{"原因可能如下:", "并非中国移动用户", "电话卡已经过期", "余额不足", "信号不足", "其它"};
        // Sets the game name that is inserted twice into the permission instructions assembled
        // below.
        gameName = "魔法波动拳";
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("如果按支付后,直接转到用户取消页面,请按下面步骤设置:^完全退出游戏,然后游戏->");
        stringBuffer.append(gameName);
        stringBuffer.append("->右软键更多->权限->信息功能->选择'每次询问',");
        stringBuffer.append("再重新打开'" + gameName + "'就可以付费,并进行游戏.");
        stringBuffer.append("^本游戏收费暂时不支持索爱K700C,K300C,诺基亚的QD和7650");
        stringBuffer.toString();
    }
}
