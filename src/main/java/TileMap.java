/*
 * Loads a two-layer tile map from an LZSS-compressed resource and draws it either from a
 * pre-rendered cache image or tile by tile at a scroll offset. load fills tileIds and overlayIds,
 * derives the map size in tiles and pixels, and builds the cache when asked; scroll moves offsetX
 * and offsetY to follow a point and recomputes firstCol and firstRow, which drawUncached uses to
 * draw only the visible window. Each id picks sheet tile abs(id) - 1, and a negative id in either
 * layer marks its cell blocked for isOpen, clampLeft and clampRight. collectSpecialTiles reports
 * overlay ids beyond the sheet's tile count.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏地图渲染类
 * <p>
 * 负责游戏地图的加载、缓存、绘制和滚动处理
 */
public final class TileMap
{
    /** 地图显示区域宽度和高度 */
    public int viewWidth, viewHeight;

    /** 瓦片大小（像素） */
    public int tileSize;

    /** 瓦片图集图像 */
    public Image tileSheet;

    /** 瓦片图集每行的图块数量 */
    public int sheetColumns;

    /** 是否启用地图缓存 */
    public boolean cached;

    /** 缓存图像对象 */
    public Image cacheImage;

    /** 缓存图像的图形上下文 */
    private Graphics cacheGraphics;

    /** 瓦片ID二维数组 */
    public byte[][] tileIds;

    /** 叠加层瓦片ID二维数组 */
    public byte[][] overlayIds;

    /** 不绘制的空瓦片ID */
    public int emptyTile;

    /** 显示区域的列数和行数 */
    public int columns, rows;

    /** 地图总的列数和行数 */
    public int mapCols, mapRows;

    /** 地图X、Y偏移量 */
    public int offsetX, offsetY;

    /** 当前显示区域的第一列第一行 */
    public int firstCol, firstRow;

    /** 地图宽度 */
    public int pixelWidth, pixelHeight;

    /** 左右位置限制时的步长（瓦片数） */
    public int margin = 6;

    /**
     * 构造函数
     *
     */
    public TileMap(int width, int height, int tileWidth)
    {
        //0.显示区域宽度
        viewWidth = width;
        //1.显示区域高度
        viewHeight = height;
        //2.复制块的大小
        tileSize = tileWidth;
        //3.显示区域的列数：根据分析屏幕宽度/复制快宽度
        columns = viewWidth / tileSize + 1;
        //4.额外的裁剪列数 ： 若当前地图应该占用的屏幕宽度大于实际屏幕应该占用的屏幕宽度，此时屏幕宽度/复制快宽度（columns）不能完全显示，列数 + 1
        if ( ( columns * tileSize ) < ( viewWidth + tileSize ) )
        {
            // Makes columns * tileSize cover the view plus one extra tile, so a view scrolled
            // part-way into a tile is still filled, e.g. width 176 and tileSize 16 give 12
            // columns, width 180 gives 13.
            columns++;
        }

        //5.显示区域的行数
        rows = viewHeight / tileSize + 1;
        //6.额外的裁剪行数
        if ( ( rows * tileSize ) < ( viewHeight + tileSize ) )
        {
            rows++;
        }

        // Tile id 1 counts as empty and, like 0, is skipped by drawTile and drawOverlay.
        emptyTile = 1;
    }

    /**
     * 加载地图
     *
     * @param path   地图路径
     * @param sheet  地图的复制块的图片
     * @param cached 是否缓存地图
     */
    public final void load( String path, Image sheet, boolean cached )
    {
        //1.是否对地图进行缓存
        this.cached = cached;

        //2.地图的复制块：复制图片
        tileSheet = sheet;

        //3.加载地图文件
        loadTileData( path );

        //4.得到地图的行数（tileIds行数）
        mapRows = tileIds.length;

        //5.得到地图的列数（tileIds[0]列数）
        mapCols = tileIds[0].length;

        //6.得到地图的实际宽度
        pixelWidth = mapCols * tileSize;

        //7.得到地图的实际高度
        pixelHeight = mapRows * tileSize;

        //8.复制块图集中复制块的列数
        sheetColumns = sheet.getWidth() / tileSize;

        //9.如果需要对地图进行缓冲的话
        if ( this.cached )
        {
            //创建缓冲画面：缓冲区的高度需要保证相比屏幕高度多出来一个复制块的高度
            cacheImage = Image.createImage( viewWidth + tileSize, viewHeight + tileSize );
            //创建缓冲画面的画笔
            cacheGraphics = cacheImage.getGraphics();

            //构建地图缓冲(根据复制块进行缓冲)
            buildCache();
        }
        //如果不进行缓冲
        else
        {
            // Uncached maps drop any previous cache, so only the tile arrays are used for drawing.
            cacheImage = null;
            cacheGraphics = null;
        }
    }

    /**
     * 构建地图缓存
     */
    private void buildCache()
    {
        //rows行columns列进行缓冲：
        for ( int row = 0; row < rows && row < mapRows; row++ )
        {
            // Renders the top-left block of rows by columns tiles, starting at map row 0 and
            // column 0 and cut off at the map size.
            for ( int column = 0; column < columns && column < mapCols; column++ )
            {
                int sheetCoordX = sheetX( tileIds, row, column );
                int sheetCoordY = sheetY( tileIds, row, column );

                // Each cell draws the whole sheet shifted so the wanted tile lands on the cell,
                // with the clip keeping just that tile; ids 0 and emptyTile are not skipped here
                // as they are in drawTile.
                int screenCoordX = column * tileSize;
                int screenCoordY = row * tileSize;

                //裁剪 -- 地图复制块的缓冲
                cacheGraphics.setClip( screenCoordX, screenCoordY, tileSize, tileSize );

                //将图集中对应的瓦片绘制到缓冲区
                cacheGraphics.drawImage( tileSheet, ( screenCoordX - sheetCoordX ),
                                         ( screenCoordY - sheetCoordY ), Graphics.LEFT | Graphics.TOP );

                // The overlay tile is drawn over the base tile in the same clipped cell.
                if ( overlayIds[row][column] != 0 )
                {
                    sheetCoordX = sheetX( overlayIds, row, column );
                    sheetCoordY = sheetY( overlayIds, row, column );

                    cacheGraphics.drawImage(tileSheet,(screenCoordX - sheetCoordX),
                            (screenCoordY - sheetCoordY), Graphics.LEFT | Graphics.TOP );
                }
            }
        }
    }

    /**
     * 绘制地图
     *
     * @param graphics 图形对象
     * @param x 绘制位置X坐标
     * @param y 绘制位置Y坐标
     */
    public final void draw( Graphics graphics, int x, int y )
    {
        if ( cached )
        {
            // cached comes from the last load call, so draw must follow load.
            drawCached( graphics, x, y );
        }
        else
        {
            drawUncached( graphics, x, y );
        }
    }

    /**
     * 绘制缓存地图
     *
     * @param graphics 图形对象
     * @param x 绘制位置X坐标
     * @param y 绘制位置Y坐标
     */
    private void drawCached( Graphics graphics, int x, int y )
    {
        graphics.setClip( x, y, viewWidth, viewHeight );
        // Shows the cache as it is at (x, y), clipped to the view; offsetX and offsetY play no
        // part here.
        graphics.drawImage( cacheImage, x, y, Graphics.LEFT | Graphics.TOP );
    }

    /**
     * 绘制未缓存地图
     *
     * @param graphics 图形对象
     * @param x 未使用
     * @param y 未使用
     */
    private void drawUncached(Graphics graphics, int x, int y)
    {
        // Walks rows firstRow to firstRow + rows - 1 and columns firstCol to firstCol + columns -
        // 1, stopping at the map edge.
        int row = firstRow, column = firstCol;

        while(row < firstRow + rows && row < mapRows)
        {
            while(column < firstCol + columns && column < mapCols)
            {
                drawTile(graphics, row, column);

                drawOverlay(graphics, row, column);

                column++;
            }

            row++;
            // The column restarts at firstCol for each new row.
            column = firstCol;
        }
    }

    /**
     * 绘制单个瓦片
     *
     * @param graphics 图形对象
     * @param row    行索引
     * @param column 列索引
     */
    private void drawTile( Graphics graphics, int row, int column )
    {
        // Skips ids 0 and emptyTile; any other negative id is drawn using its absolute value.
        if(tileSheet == null || tileIds[row][column] == 0 || tileIds[row][column] == emptyTile)
        {
            return;
        }

        int sheetCoordX = sheetX( tileIds, row, column );
        int sheetCoordY = sheetY( tileIds, row, column );

        // Screen position is map pixel plus scroll offset, e.g. column 5, tileSize 16 and offsetX
        // -40 draw at x 40.
        int screenCoordX = ( column * tileSize ) + offsetX;
        int screenCoordY = ( row * tileSize ) + offsetY;

        graphics.setClip( screenCoordX, screenCoordY, tileSize, tileSize );
        graphics.drawImage( tileSheet, ( screenCoordX - sheetCoordX ),
                ( screenCoordY - sheetCoordY ), Graphics.LEFT | Graphics.TOP );
    }

    /**
     * 绘制叠加瓦片
     *
     * @param graphics 图形对象
     * @param row    行索引
     * @param column 列索引
     */
    private void drawOverlay( Graphics graphics, int row, int column )
    {
        // Same skip rule and placement as drawTile, applied to the overlay layer so it lands on
        // top of the base tile.
        if ( ( tileSheet == null ) || ( overlayIds[row][column] == 0 )
             || ( overlayIds[row][column] == emptyTile ) )
        {
            return;
        }

        int sheetCoordX = sheetX( overlayIds, row, column );
        int sheetCoordY = sheetY( overlayIds, row, column );

        int screenCoordX = ( column * tileSize ) + offsetX;
        int screenCoordY = ( row * tileSize ) + offsetY;

        graphics.setClip( screenCoordX, screenCoordY, tileSize, tileSize );
        graphics.drawImage( tileSheet, ( screenCoordX - sheetCoordX ),
                            ( screenCoordY - sheetCoordY ), Graphics.LEFT | Graphics.TOP );
    }

    /**
     * 滚动地图
     *
     * @param direction 滚动方向
     * @param x         角色X坐标
     * @param y         角色Y坐标
     * @param speed     滚动速度
     */
    public final void scroll( int direction, int x, int y, int speed )
    {
        // Direction 1 moves the view only when the point is above mid-height and the map is not at
        // its top; offsetY always stays between viewHeight - pixelHeight and 0.
        if ( direction == 1 && y + offsetY < viewHeight >> 1 && offsetY < 0 )
        {
            offsetY += speed;
            if ( speed == -1 )
            {
                // speed -1 jumps so the point sits exactly at mid-height, e.g. viewHeight 208 and
                // y 50 give 54, which the next check clamps to 0.
                offsetY = ( viewHeight >> 1 ) - y;
            }
            if ( offsetY >= 0 )
            {
                offsetY = 0;
            }

        }
        // Direction 2 is the downward mirror, clamped at the map's bottom edge viewHeight -
        // pixelHeight.
        if ( direction == 2 && y + offsetY > viewHeight >> 1 && offsetY > viewHeight - pixelHeight )
        {
            offsetY -= speed;
            if ( speed == -1 )
            {
                offsetY = ( viewHeight >> 1 ) - y;
            }
            if ( offsetY <= viewHeight - pixelHeight )
            {
                offsetY = viewHeight - pixelHeight;
            }
        }

        // First visible row from the offset, e.g. offsetY -40 with tileSize 16 gives row 2.
        firstRow = -offsetY / tileSize;

        // Directions 3 and 4 repeat the same rules horizontally with viewWidth, pixelWidth and
        // offsetX.
        if ( direction == 3 && x + offsetX < viewWidth >> 1 && offsetX < 0 )
        {
            offsetX += speed;
            if ( speed == -1 )
            {
                offsetX = ( viewWidth >> 1 ) - x;
            }
            if ( offsetX >= 0 )
            {
                offsetX = 0;
            }
        }

        if ( direction == 4 && x + offsetX > viewWidth >> 1 && offsetX > viewWidth - pixelWidth )
        {
            offsetX -= speed;
            if ( speed == -1 )
            {
                offsetX = ( viewWidth >> 1 ) - x;
            }
            if ( offsetX <= viewWidth - pixelWidth )
            {
                offsetX = viewWidth - pixelWidth;
            }
        }
        firstCol = -offsetX / tileSize;
    }

    /**
     * 计算瓦片在图集中的X坐标
     *
     * @param tiles  瓦片ID数组
     * @param row    行索引
     * @param column 列索引
     * @return 对应的X坐标
     */
    private int sheetX( byte[][] tiles, int row, int column )
    {
        // Sheet tiles are numbered from 1, left to right and then top to bottom, e.g. id 11 or -11
        // with sheetColumns 8 and tileSize 16 gives x 32.
        return ( ( Math.abs( tiles[row][column] ) - 1 ) % sheetColumns ) * tileSize;
    }

    /**
     * 计算瓦片在图集中的Y坐标
     *
     * @param tiles  瓦片ID数组
     * @param row    行索引
     * @param column 列索引
     * @return 对应的Y坐标
     */
    private int sheetY(byte[][] tiles, int row, int column)
    {
        // Same numbering: id 11 gives row (11 - 1) / 8 = 1, so y 16.
        return ((Math.abs(tiles[row][column]) - 1) / sheetColumns) * tileSize;
    }

    /**
     * 限制左侧位置
     *
     * @param x 当前X坐标
     * @param y 当前Y坐标
     * @return 限制后的X坐标
     */
    public final int clampLeft(int x, int y)
    {
        // 如果当前瓦片和下一个瓦片都是可通行的
        if ((isOpen(x, y) && isOpen(x, y + 1)))
        {
            // Open cell with an open cell below: step margin tiles left, e.g. x 10 and margin 6
            // give 4; results of 1 or less fall through to 1.
            if (x - margin > 1)
            {
                return x - margin;
            }
        }
        // 如果当前瓦片可通行但下一个不可通行，搜索可行走区域
        else if ((isOpen(x, y)) && ((!isOpen(x, y + 1)) ))
        {
            // Open cell over a blocked one: scan leftwards for a column whose cells at y, y+1, y+2
            // and the next column's y+2 are all open, or whose cells at y, y-1, y-2 and the next
            // column's y-2 are all blocked, and return two columns to its right.
            for (int i = x; i >= 0; i--)
            {
                // 找到可通行的区域
                if (isOpen(i, y)
                        && isOpen(i, y + 1)
                        && isOpen(i, y + 2)
                        && isOpen(i + 1, y + 2))
                {
                    return i + 2;
                }
                // 找到不可通行的区域
                else if (!isOpen(i, y)
                        && !isOpen(i, y - 1)
                        && !isOpen(i, y - 2)
                        && !isOpen(i + 1, y - 2))
                {
                    return i + 2;
                }
            }
        }
        // Fallback when neither case applies or the scan finds nothing: column 1.
        return 1;
    }

    /**
     * 限制右侧位置
     *
     * @param x 当前X坐标
     * @param y 当前Y坐标
     * @return 限制后的X坐标
     */
    public final int clampRight(int x, int y)
    {
        if ((isOpen(x, y)) && (isOpen(x, y + 1)))
        {
            // Mirror of clampLeft: step margin tiles right while that stays below mapCols - 2,
            // e.g. mapCols 40, x 30 and margin 6 give 36.
            if (x + margin < mapCols - 2)
            {
                return x + margin;
            }
        }
        else if ((isOpen(x, y)) && (!isOpen(x, y + 1)))
        {
            for (int i = x; i < mapCols; i++)
            {
                if (isOpen(i, y)
                        && isOpen(i, y + 1)
                        && isOpen(i, y + 2)
                        && isOpen(i - 1, y + 2))
                {
                    // The rightward scan checks the previous column in its pattern and returns two
                    // columns to the left.
                    return i - 2;
                }
                else if (!isOpen(i, y)
                        && !isOpen(i, y - 1)
                        && !isOpen(i, y - 2)
                        && !isOpen(i - 1, y - 2))
                {
                    return i - 2;
                }
            }
        }
        return mapCols - 2;
    }

    /**
     * 检查指定位置是否可通行
     *
     * @param x 检查位置X坐标
     * @param y 检查位置Y坐标
     * @return 该位置可通行返回true，否则返回false
     */
    public final boolean isOpen(int x, int y)
    {
        // x is a column and y a row; any cell outside the map counts as open.
        if ((y < 0) || (y >= tileIds.length))
        {
            return true;
        }

        if ((x < 0) || (x >= tileIds[y].length))
        {
            return true;
        }

        // A negative id in either layer blocks the cell, whatever tile it draws.
        if ((tileIds[y][x] < 0) || (overlayIds[y][x] < 0))
        {
            return false;
        }
        return true;
    }

    /**
     * 收集特殊瓦片
     *
     * @return 包含特殊瓦片信息的二维数组
     */
    public final int[][] collectSpecialTiles()
    {
        // Without a sheet the tile count is unknown, so null is returned.
        if (tileSheet != null)
        {
            int count = 0;

            // 图集中的瓦片总数，叠加层ID超过该值的为特殊瓦片
            int spec = (tileSheet.getWidth() / tileSize) * tileSheet.getHeight() / tileSize;

            // Counting first sizes the result exactly, e.g. a 128 x 64 sheet of 16 px tiles holds
            // 32 tiles, so overlay ids 33 to 127 are special.
            for (int row = 0; row < overlayIds.length; row++)
            {
                for (int cln = 0; cln < overlayIds[row].length; cln++)
                {
                    if (overlayIds[row][cln] > spec)
                    {
                        count++;
                    }
                }
            }

            // 创建存储特殊瓦片信息的数组
            int[][] values = new int[count][3];
            int idx = 0;

            // 收集特殊瓦片信息
            for (int row = 0; row < overlayIds.length; row++)
            {
                for (int cln = 0; cln < overlayIds[row].length; cln++)
                {
                    if (overlayIds[row][cln] > spec)
                    {
                        // Each entry is {id - spec - 1, column, row}, so id 40 with spec 32
                        // becomes 7.
                        values[idx][0] = overlayIds[row][cln] - spec - 1;
                        values[idx][1] = cln;
                        values[idx][2] = row;
                        idx++;
                    }
                }
            }

            // 按ID排序
            for (int i = 0; i < values.length; i++)
            {
                // Exchange sort on the first field, swapping all three fields together so each
                // entry stays intact.
                for (int j = i + 1; j < values.length; j++)
                {
                    if (values[i][0] > values[j][0])
                    {
                        int z = values[i][0];
                        values[i][0] = values[j][0];
                        values[j][0] = z;

                        z = values[i][1];
                        values[i][1] = values[j][1];
                        values[j][1] = z;

                        z = values[i][2];
                        values[i][2] = values[j][2];
                        values[j][2] = z;
                    }
                }
            }

            return values;
        }
        return null;
    }

    /**
     * Reads header bytes, then reopens the resource and reads the compressed body into a buffer of
     * twice the product of header bytes 5 and 6 plus 10 (20 and 15 give 610), decodes it, and
     * splits each cell's two bytes into tileIds and overlayIds.
     */
    private void loadTileData(String path)
    {
        // 初始化变量
        InputStream in = null;
        byte[] flow_in = (byte[]) null;
        byte[] tiledata = null;
        int[] auxInt = new int[9];

        // 读取文件前9个字节作为头部信息
        try
        {
            in = getClass().getResourceAsStream(path);
            for (int i = 0; i < auxInt.length; ++i)
            {
                auxInt[i] = (int) in.read();
            }
            // Closing and reopening restarts at byte 0, so the body read below includes these
            // header bytes.
            in.close();

            // 重新打开输入流，读取完整数据
            in = getClass().getResourceAsStream(path);

            // 根据头部信息中的地图尺寸分配内存
            flow_in = new byte[(2 * (auxInt[5] * auxInt[6])) + 10];

            // 读取整个瓦片数据 (one read may return fewer bytes, so it repeats until full or EOF)
            int got = 0, n;
            while (got < flow_in.length && (n = in.read(flow_in, got, flow_in.length - got)) > 0)
            {
                got += n;
            }
            in.close();
        }
        catch (Exception e)
        {
        }

        // 解压缩数据
        tiledata = decompress(flow_in);

        // 前两个字节为地图列数和行数，瓦片数据从第4个字节之后开始
        int tilemap_mapcolumns = tiledata[0] & 0xFF;
        // Cell (y, x) sits at offset 4 + 2 * (y * columns + x), base byte then overlay byte;
        // columns and rows are read unsigned, so up to 255 each.
        int tilemap_maprows = tiledata[1] & 0xFF;
        int index = 4;

        // 初始化瓦片ID数组
        tileIds = new byte[tilemap_maprows][tilemap_mapcolumns];
        overlayIds = new byte[tilemap_maprows][tilemap_mapcolumns];

        // 读取地图瓦片数据
        for (int y = 0; y < tilemap_maprows; y++)
        {
            for (int x = 0; x < tilemap_mapcolumns; x++)
            {
                byte byte1 = (byte) tiledata[index++];
                byte byte2 = (byte) tiledata[index++];

                tileIds[y][x] = byte1;
                overlayIds[y][x] = byte2;
            }
        }
    }

    /**
     * If decoding throws, the raw buffer is returned unchanged.
     */
    private byte[] decompress(byte[] z)
    {
        // 声明变量
        byte[] dc = null;
        ByteArrayInputStream in = null;
        ByteArrayOutputStream bs = null;
        dc = z;

        // 创建ByteArrayInputStream和ByteArrayOutputStream
        in = new ByteArrayInputStream(dc);
        bs = new ByteArrayOutputStream();

        try
        {
            // 跳过4字节头部
            in.read(new byte[4]);

            // 调用decodeLzss方法解压缩数据
            decodeLzss(in, bs, 0);

            // 将解压缩后的数据转换为byte数组
            dc = bs.toByteArray();
        }
        catch (Exception e)
        {
        }

        return dc;
    }

    /**
     * LZSS decoder with a 4096-byte ring buffer and 18-byte longest match: each flag byte supplies
     * eight bits, 1 for a literal byte and 0 for a two-byte back reference.
     */
    private static int decodeLzss(ByteArrayInputStream mapInputStream, ByteArrayOutputStream mapOutputStream, int len)
    {
        int N = 4096;
        int F = 18;

        int i;
        int j;
        int r;
        int c;
        // 滑动窗口缓冲区
        byte[] aux = new byte[N + F - 1];
        int flags;

        // 解码状态：1 表示刚输出字面字节，2 表示正在复制匹配串
        int state = 0;
        // 匹配串已复制的字节数、长度和起始位置
        int copyIndex = 0;
        int copyLength = 0;
        int copyPos = 0;
        // 已输出的字节数
        int written = 0;
        // Writing starts at N - F = 4078 in a ring buffer that starts zero-filled.
        r = N - F;

        flags = 0;
        while (true)
        {
            // copyIndex runs from 0 to copyLength inclusive, so a reference emits copyLength + 1
            // bytes, 3 to 18.
            if (state == 2 && copyIndex <= copyLength)
            {
                byte b = aux[(copyPos + copyIndex) & (N - 1)];
                aux[r++] = b;
                mapOutputStream.write(b);
                // Masking with N - 1 wraps positions around the 4096-byte ring.
                r = (r & (N - 1));
                copyIndex++;
                written++;
                continue;
            }

            flags = flags >>> 1;
            // Bit 8 stays set only while bits of the current flag byte remain, because each new
            // byte is stored with 0xFF00 above it; once all eight have shifted out, the next flag
            // byte is read.
            if ((flags & 256) == 0)
            {
                // EOF
                if ((c = mapInputStream.read()) == -1)
                {
                    break;
                }
                flags = c | 65280;
            }

            if ((flags & 1) == 1)
            {
                // EOF
                if ((c = mapInputStream.read()) == -1)
                {
                    break;
                }
                aux[r++] = (byte) c;
                r = (r & (N - 1));
                mapOutputStream.write((byte) c);
                written++;
                state = 1;
            }
            else
            {
                // EOF
                if ((i = mapInputStream.read()) == -1)
                {
                    break;
                }
                // EOF
                if ((j = mapInputStream.read()) == -1)
                {
                    break;
                }
                // Position takes the first byte plus the high nibble of the second, and length the
                // low nibble, e.g. i 0x34 and j 0x52 give position 0x534 and length 4, so 5 bytes.
                copyPos = i | ((j & 240) << 4);
                copyLength = (j & 15) + 2;
                copyIndex = 0;
                state = 2;
            }
        }
        // Returns the number of bytes written, or -1 when nothing was decoded.
        if (written == 0)
        {
            return -1;
        }
        else
        {
            return written;
        }
    }
}
