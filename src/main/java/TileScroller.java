/*
 * Renders a scrolling tile map through an off-screen buffer that wraps in both directions, so
 * scrolling redraws only the rows that come into view. loadLevel reads tile numbers and object
 * markers from /level/<n>.map, and loadTileset loads the image that drawTile copies tiles from.
 * setViewOrigin fills the whole buffer for a pixel position, scrollY moves the view up row by row,
 * and drawBuffer copies the buffer to the screen. A level and tileset must be loaded before
 * setViewOrigin, which sets the tileColumn, tileRow and offset fields that scrollY and drawBuffer
 * read.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileScroller
{
    private int viewWidth;
    private int viewHeight;
    /**
     * Private and never set here, so every entry stays false and each tileset change drops the
     * previous image.
     */
    private static final boolean keepLoaded[] = new boolean[7];
    private Image buffer;
    private Graphics bufferGraphics;
    private int offsetX;
    public int offsetY;
    public int tileColumn;
    public int tileRow;
    public int tileSize;
    private int levelIndex;
    /**
     * Indexed [column][row], with room for 8 columns and 225 rows, filled by loadLevel.
     */
    public short map[][];
    private int bufferHeight;
    private int bufferWidth;
    private int tilesDown;
    private int tilesAcross;
    public int mapWidth;
    public int mapHeight;
    /**
     * Holds column, row and type for each object in turn; 600 entries fit 200 objects.
     */
    public short objects[];
    public int objectCount;
    private int tilesetIndex;
    private Image tilesets[];
    private int tilesPerRow;
    private static final int levelTable0[];
    private static final int levelTable1[];
    private static final int levelTable2[];
    private static final int levelTable3[];
    private static final int levelTable4[];
    private static final int levelTable5[];
    private static final int levelTable6[];

    public TileScroller(int viewWidth, int viewHeight, int tileSize)
    {
        objects = new short[600];
        tilesets = new Image[6];
        tilesPerRow = 1;
        tilesetIndex = -1;
        levelIndex = -1;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.tileSize = tileSize;
        // Width rounds the view up to whole tiles and height adds one spare row for scrolling: a
        // 176 by 208 view with 16-pixel tiles gives 176 by 224, so 11 tiles across and 14 down.
        bufferWidth = (viewWidth - 1) / tileSize + 1;
        bufferWidth *= tileSize;
        bufferHeight = (viewHeight - 1) / tileSize + 2;
        bufferHeight *= tileSize;
        tilesAcross = bufferWidth / tileSize;
        tilesDown = bufferHeight / tileSize;
        try
        {
            buffer = Image.createImage(bufferWidth, bufferHeight);
        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append("Scroller Constructor Exception: ").append(e).toString());
        }
        bufferGraphics = buffer.getGraphics();
        map = new short[8][225];
    }

    /**
     * Reads low as unsigned and high as signed: low -1 with high 0 gives 255, so each map byte
     * becomes 0 to 255.
     */
    private static short combineBytes(byte low, byte high)
    {
        int i = 0;
        if(low < 0)
            i = 0x100 + low;
        else
            i = low;
        int j = high << 8;
        return (short)(i + j);
    }

    private void drawTile(int dstColumn, int dstRow, int tileNum)
    {
        // A tileset that failed to load leaves the buffer unpainted.
        if(tilesets[tilesetIndex] == null)
            return;
        // Clips to the destination cell, then offsets the tileset so the wanted tile lands in it:
        // with 8 tiles per row and 16-pixel tiles, tile 13 is row 1, column 5, so the image is
        // drawn 80 pixels left and 16 up.
        int x = dstColumn * tileSize;
        int y = dstRow * tileSize;
        bufferGraphics.setClip(x, y, tileSize, tileSize);
        y -= tileNum / tilesPerRow * tileSize;
        x -= tileNum % tilesPerRow * tileSize;
        bufferGraphics.drawImage(tilesets[tilesetIndex], x, y, 0);
    }

    public final void loadLevel(int level)
    {
        if(levelIndex == level)
            return;
        // levelIndex is set before the lookup, so a missing file is not looked up again for the
        // same level.
        levelIndex = level;
        int tableIndex = 0;
        InputStream stream;
        if((stream = getClass().getResourceAsStream((new StringBuffer()).append("/level/").append(level).append(".map").toString())) == null)
        {
            System.out.println((new StringBuffer()).append("Could not find map /level/").append(level).append(".map!!!!!!").toString());
            return;
        }
        byte bytes[] = new byte[8];
        int col;
        try
        {
            // The header has two bytes: the first, stored as mapHeight, counts entries per line,
            // and the second, stored as mapWidth, counts lines. Because bytes holds 8 entries and
            // map has 8 columns, mapHeight must not exceed 8.
            stream.read(bytes, 0, 2);
            mapHeight = combineBytes(bytes[0], (byte)0);
            mapWidth = combineBytes(bytes[1], (byte)0);
            for(int row = 0; row < mapWidth; row++)
            {
                stream.read(bytes, 0, mapHeight);
                int pos = 0;
                for(col = 0; col < mapHeight; col++)
                    map[col][row] = combineBytes(bytes[pos++], (byte)0);

            }

            objectCount = 0;
            // each object takes three entries: column, row and type from the level table
            for(int row = 0; row < mapWidth; row++)
            {
                // A second layer of the same size marks objects; each nonzero byte takes the next
                // type from the level's table in reading order, so the table needs at least as
                // many entries as there are markers.
                stream.read(bytes, 0, mapHeight);
                int pos = 0;
                for(col = 0; col < mapHeight; col++)
                {
                    if(bytes[pos] != 0)
                    {
                        objects[objectCount++] = (short)col;
                        objects[objectCount++] = (short)row;
                        switch(level)
                        {
                        case 0:
                            objects[objectCount++] = (short)levelTable0[tableIndex++];
                            break;

                        case 1:
                            objects[objectCount++] = (short)levelTable1[tableIndex++];
                            break;

                        case 2:
                            objects[objectCount++] = (short)levelTable2[tableIndex++];
                            break;

                        case 3:
                            objects[objectCount++] = (short)levelTable3[tableIndex++];
                            break;

                        case 4:
                            objects[objectCount++] = (short)levelTable4[tableIndex++];
                            break;

                        case 5:
                            objects[objectCount++] = (short)levelTable5[tableIndex++];
                            break;

                        case 6:
                            objects[objectCount++] = (short)levelTable6[tableIndex++];
                            break;

                        default:
                            break;
                        }
                    }
                    pos++;
                }

            }
            stream.close();

        }
        catch(IOException e)
        {
            System.out.println((new StringBuffer()).append("LoadMap Exception: ").append(e).toString());
        }

        // objectCount counted entries, three per object, so 15 entries become 5 objects.
        this.objectCount /= 3;
    }

    /**
     * Two consecutive levels share one tileset image (level / 2), so 4 and 5 both use Tiles2. The
     * previous image is dropped unless its keepLoaded flag is set. level / 2 must stay below 6.
     */
    public final void loadTileset(int level)
    {
        if(tilesetIndex == level)
            return;
        // Drops the old image unless keepLoaded protects it, before the index moves.
        if(tilesetIndex != -1 && !keepLoaded[tilesetIndex])
            tilesets[tilesetIndex] = null;
        tilesetIndex = level / 2;
        // An image still held is reused without recomputing tilesPerRow.
        if(tilesets[tilesetIndex] != null)
            return;
        try
        {
            tilesets[tilesetIndex] = Image.createImage((new StringBuffer()).append("/pak/Tiles").append(tilesetIndex).append(".png").toString());
            // A 128-pixel-wide tileset with 16-pixel tiles has 8 tiles per row.
            tilesPerRow = tilesets[tilesetIndex].getWidth() / tileSize;
        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append("LoadTiles Exception: ").append(e).toString());
        }
    }

    /**
     * In the buffer, the view's top-left tile sits at the wrapped position. The first draw covers
     * the rows from there down. The second draw, one buffer height lower, shows the rows that
     * wrapped to the top.
     */
    public final void drawBuffer(Graphics g, int offx, int offy)
    {
        g.setClip(offx, offy, viewWidth, viewHeight);
        // With 14 rows in the buffer, tileRow 20 wraps to row 6, so with offsetY 5 and 16-pixel
        // tiles the buffer is drawn 101 pixels above offy, putting row 6 at the top.
        int x = offx + (-(tileColumn % tilesAcross) * tileSize - offsetX);
        int y = offy + (-(tileRow % tilesDown) * tileSize - offsetY);
        g.drawImage(buffer, x, y, 0);
        y += bufferHeight;
        g.drawImage(buffer, x, y, 0);
    }

    public final void setViewOrigin(int x, int y)
    {
        // Splits the pixel position into a tile and a remainder: y 100 with 16-pixel tiles gives
        // tileRow 6 and offsetY 4. tileColumn plus tilesAcross and tileRow plus tilesDown must
        // stay within the map's 8 columns and 225 rows.
        offsetX = x % tileSize;
        offsetY = y % tileSize;
        tileColumn = x / tileSize;
        tileRow = y / tileSize;
        // Each map cell goes to its wrapped buffer slot, the same slot drawBuffer computes, so
        // later scrolling never has to move pixels.
        int dstColumn = tileColumn % tilesAcross;
        int dstRow = tileRow % tilesDown;
        for(int j = 0; j < tilesDown; j++)
        {
            for(int i = 0; i < tilesAcross; i++)
            {
                drawTile(dstColumn, dstRow, map[i + tileColumn][j + tileRow]);
                dstColumn++;
                dstColumn %= tilesAcross;
            }

            dstRow++;
            dstRow %= tilesDown;
        }

    }

    public final void scrollY(int distance)
    {
        // A positive distance moves the view toward row 0, and each time offsetY drops below zero
        // one tile row is added above. A negative distance only raises offsetY and draws no tiles.
        for(offsetY -= distance; offsetY < 0;)
        {
            offsetY += tileSize;
            if(tileRow > 0)
            {
                // The new row takes the slot of the row leaving the bottom of the buffer. For
                // example, offsetY 4 and distance 10 give -6, then 10 after adding a tile, and map
                // row 5 is drawn as tileRow goes from 6 to 5.
                int dstColumn = tileColumn % tilesAcross;
                int dstRow = (tileRow - 1) % tilesDown;
                for(int j = 0; j < tilesAcross; j++)
                {
                    drawTile(dstColumn, dstRow, map[j + tileColumn][tileRow - 1]);
                    dstColumn++;
                    dstColumn %= tilesAcross;
                }

                tileRow--;
            } else
            {
                // At row 0 the view stops at the top edge, which also ends the loop.
                offsetY = 0;
            }
        }

    }

    static 
    {
        // One type table per level 0 to 6, read in the order loadLevel meets nonzero markers.
        levelTable0 = (new int[] {
            20, 30, 30, 10, 10, 48, 0, 0, 8, 58, 
            9, 56, 58, 30, 9, 56, 56, 57, 57, 24, 
            24, 6, 56, 60, 36, 9, 8, 10, 22, 23, 
            10, 10, 10, 55, 56, 56, 57, 57, 6, 58, 
            58, 58, 9, 8
        });
        levelTable1 = (new int[] {
            18, 18, 51, 50, 10, 52, 9, 58, 10, 10, 
            36, 36, 7, 6, 30, 30, 58, 60, 8, 58, 
            24, 58, 24, 57, 57, 56, 56, 22, 23, 10, 
            10, 30, 30, 6, 36, 36, 0, 0, 9, 55, 
            6, 49, 56, 10, 57, 10, 22, 23, 58, 58, 
            6, 58, 8, 58, 9, 10, 10
        });
        levelTable2 = (new int[] {
            20, 22, 23, 49, 13, 13, 60, 60, 30, 30, 
            30, 36, 16, 16, 36, 12, 57, 51, 24, 24, 
            30, 30, 15, 0, 12, 14, 0, 30, 30, 30, 
            13, 48, 24, 15, 36, 55, 43, 43, 16, 42, 
            42, 16, 42, 43, 43, 42, 16, 42, 42, 42, 
            42, 22, 20, 23, 13, 12
        });
        levelTable3 = (new int[] {
            30, 30, 14, 50, 50, 23, 22, 43, 43, 15, 
            42, 42, 55, 42, 42, 13, 13, 49, 55, 55, 
            55, 55, 57, 51, 36, 13, 13, 20, 20, 23, 
            22, 0, 60, 60, 14, 54, 60, 0, 30, 30, 
            13, 13, 49, 15, 42, 42, 16, 16, 36, 36, 
            0, 55, 23, 22, 30, 30, 13, 13, 24, 24, 
            14, 15
        });
        levelTable4 = (new int[] {
            52, 58, 58, 58, 58, 58, 58, 58, 58, 23, 
            24, 30, 30, 48, 0, 15, 14, 56, 56, 56, 
            24, 52, 15, 52, 36, 7, 36, 58, 58, 14, 
            55, 0, 13, 50, 56, 15, 8, 30, 30, 30, 
            30, 42, 43, 43, 42, 58, 58, 58, 58, 42, 
            43, 43, 42, 42, 42, 43, 43, 16, 16, 23, 
            22, 7, 7, 60, 60, 36, 24, 56, 57, 16, 
            16, 13, 58, 58, 9, 8
        });
        levelTable5 = (new int[] {
            58, 58, 58, 52, 15, 30, 30, 24, 52, 23, 
            22, 23, 36, 22, 36, 36, 60, 60, 60, 30, 
            30, 56, 50, 51, 57, 13, 7, 56, 56, 36, 
            36, 23, 22, 0, 0, 23, 22, 50, 42, 42, 
            58, 43, 43, 58, 42, 42, 7, 24, 48, 24, 
            16, 16, 30, 60, 30, 60, 30, 52, 52, 23, 
            20, 22, 23, 22, 60, 60, 36, 9, 57, 58, 
            30, 30, 58, 16, 58, 52, 0, 0, 8, 51, 
            56, 50, 15, 13, 16, 16, 10
        });
        levelTable6 = (new int[] {
            12, 12, 12, 12, 12, 6, 6, 6, 6, 6, 
            106, 52, 58, 52, 58, 52, 58, 52, 58, 52, 
            58, 52, 108, 13, 42, 42, 43, 43, 43, 43, 
            43, 43, 42, 42, 43, 43, 42, 42, 110, 30, 
            30, 30, 30, 30, 30, 20, 20, 23, 22, 105, 
            58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 
            58, 107, 13, 15, 14, 43, 43, 43, 43, 42, 
            42, 109, 30, 30, 13
        });
    }
}
