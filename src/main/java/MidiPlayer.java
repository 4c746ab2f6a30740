/*
 * Plays background MIDI from bundled resources through one MMAPI Player. play creates the player
 * from midiPaths only when none exists, then takes it through realize, prefetch and start; stop
 * closes it and clears the reference so the next play can load another track.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * MIDI音频播放类
 * <p>
 * 负责加载和播放MIDI背景音乐
 */
public final class MidiPlayer
{
    /** MIDI播放器实例 */
    public Player musicPlayer;

    /**
     * 背景音乐或音效MIDI文件路径数组
     */
    public String[] midiPaths = {"/0.mid", "/sound.mid","/2.mid", "/3.mid", "/4.mid",
            "/5.mid", "/6.mid", "/7.mid", "/8.mid","/9.mid","/10.mid","/11.mid","/12.mid"};

    // 根据 midi 文件的数量进行编号（0，1。。。）

    /**
     * 播放指定的MIDI音乐
     *
     * @param midi 音乐索引，-1表示不播放
     * @param loop 循环次数，-1表示无限循环
     */
    public final void play( int midi, int loop )
    {
        // midi must be -1 or an index into midiPaths; this lookup sits outside the try, so any
        // other value throws.
        if ( midi != -1 )
        {
            // 如果播放器尚未初始化，则创建播放器
            if ( musicPlayer == null )
            {
                // An existing player is reused, so a different index has no effect until stop has
                // cleared it.
                musicPlayer = createPlayer( midiPaths[midi] );
            }

            // 如果播放器创建成功，则开始播放
            if ( musicPlayer != null )
            {
                try
                {
                    // 根据播放器状态执行相应的操作
                    if ( musicPlayer.getState() == Player.UNREALIZED )
                    {
                        // 如果播放器尚未实现，则先实现再预取，然后开始播放
                        musicPlayer.realize();
                        musicPlayer.prefetch();
                        // The loop count is set before start, while the player is not yet started;
                        // -1 repeats forever.
                        musicPlayer.setLoopCount( loop );
                        musicPlayer.start();
                    }
                    else if ( musicPlayer.getState() == Player.REALIZED )
                    {
                        // 如果播放器已实现但未预取，则直接预取并播放
                        musicPlayer.prefetch();
                        musicPlayer.setLoopCount( loop );
                        musicPlayer.start();
                    }
                    else if ( musicPlayer.getState() == Player.PREFETCHED )
                    {
                        // 如果播放器已预取，则直接播放
                        musicPlayer.setLoopCount( loop );
                        // A STARTED player matches no branch, so calling play while music runs
                        // does nothing.
                        musicPlayer.start();
                    }
                }
                catch ( Exception e )
                {
                    // Failures are printed and swallowed; the player keeps whatever state it
                    // reached.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 停止播放并释放播放器资源
     */
    public final void stop()
    {
        // 如果播放器不为空，则停止并关闭播放器
        if ( musicPlayer != null )
        {
            // 如果播放器未处于关闭状态，则关闭播放器
            if ( musicPlayer.getState() != Player.CLOSED )
            {
                musicPlayer.close();
            }

            // 如果播放器已关闭，则将其设置为null
            if ( musicPlayer.getState() == Player.CLOSED )
            {
                // The reference is cleared only once the player reports CLOSED.
                musicPlayer = null;
            }
        }
    }

    /**
     * 创建指定路径的MIDI播放器
     *
     * @param path MIDI文件路径
     * @return 创建的播放器实例，创建失败则返回null
     */
    private Player createPlayer( String path )
    {
        Player p = null;
        try
        {
            // 创建MIDI播放器
            p = Manager.createPlayer( getClass().getResourceAsStream( path ),
                    "audio/midi" );
        }
        catch ( Exception e )
        {
            // Any failure, including a missing resource, leaves p null, which play treats as
            // nothing to play.
            e.printStackTrace();
        }
        return p;
    }
}
