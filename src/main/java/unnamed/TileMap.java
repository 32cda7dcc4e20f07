package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The level's tiles: layers of width x height tiles of SIZE pixels. Layer 0 is the ground drawn,
 * layer 2 the collision (1 blocks). Outside the map everything blocks.
 */
public final class TileMap
{
    public static final int SIZE = 16;
    private static final int[] COLORS = { 0x6B5A3A, 0x3A3A46, 0x8A7A52, 0x2F5F2F };
    public int width;
    public int height;
    public byte[][] layers = new byte[3][];

    public TileMap(int width, int height)
    {
        this.width = width;
        this.height = height;
        for (int i = 0; i < layers.length; i++)
        {
            layers[i] = new byte[width * height];
        }
    }

    /**
     * The tile under the level position x, y (pixels).
     */
    public int getTileAt(byte layer, int x, int y)
    {
        if (x < 0 || y < 0)
        {
            return 1;
        }
        int tx = x / SIZE;
        int ty = y / SIZE;
        if (tx >= width || ty >= height)
        {
            return 1;
        }
        return layers[layer][ty * width + tx];
    }

    public void setTile(int layer, int tx, int ty, int value)
    {
        layers[layer][ty * width + tx] = (byte) value;
    }

    public int getPixelWidth()
    {
        return width * SIZE;
    }

    public int getPixelHeight()
    {
        return height * SIZE;
    }

    /**
     * Draws the ground tiles seen from camera x, y.
     */
    public void paint(Graphics g, int camX, int camY)
    {
        int tx0 = camX / SIZE;
        int ty0 = camY / SIZE;
        for (int ty = ty0; ty <= ty0 + 240 / SIZE + 1 && ty < height; ty++)
        {
            for (int tx = tx0; tx <= tx0 + 320 / SIZE + 1 && tx < width; tx++)
            {
                if (tx < 0 || ty < 0)
                {
                    continue;
                }
                int tile = layers[0][ty * width + tx];
                g.setColor(COLORS[tile & 3]);
                g.fillRect(tx * SIZE - camX, ty * SIZE - camY, SIZE, SIZE);
            }
        }
    }
}
