/*
 * Draws a resource image whole or as one cell of a grid of equal frames, by clipping to the target
 * rectangle and offsetting the image. A failed or deferred load is retried on each draw. The
 * centering and anchoring helpers assume a 176 by 208 screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
    private String path;
    public Image image;
    public int framesAcross;
    public int framesDown;
    private int imageWidth;
    private int imageHeight;
    public int frameWidth;
    public int frameHeight;
    public boolean loaded;

    public Sprite(String path, int framesAcross, int framesDown, boolean load)
    {
        this.framesAcross = 1;
        this.framesDown = 1;
        frameWidth = 1;
        frameHeight = 1;
        loaded = false;
        this.path = path;
        this.framesAcross = framesAcross;
        this.framesDown = framesDown;
        if(load)
            load();
    }

    /**
     * Frame size uses integer division, so a 100-pixel-wide image with 3 frames across gives
     * 33-pixel frames. On any failure loaded stays false and nothing is drawn.
     */
    private boolean load()
    {
        try
        {
            image = Image.createImage(path);
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
            frameWidth = imageWidth / framesAcross;
            frameHeight = imageHeight / framesDown;
            loaded = true;
        }
        catch(Exception ex)
        {
            System.out.println((new StringBuffer()).append("ERROR: chargement d'Image: ").append(path).toString());
            loaded = false;
        }
        return loaded;
    }

    public final void draw(Graphics g, int x, int y)
    {
        if(!loaded)
            load();
        if(loaded)
        {
            g.setClip(x, y, imageWidth, imageHeight);
            g.drawImage(image, x, y, 0);
        }
    }

    public final void drawCentered(Graphics g)
    {
        // Shift binds more loosely than subtraction, so this is (176 - frameWidth) / 2; a 40-wide
        // frame starts at x 68.
        draw(g, 176 - frameWidth >> 1, 208 - frameHeight >> 1);
    }

    public final void drawCenteredAt(Graphics g, int x, int y)
    {
        draw(g, x - (frameWidth >> 1), y - (frameHeight >> 1));
    }

    public final void drawFrameCentered(Graphics g, int x, int y, int frame)
    {
        drawFrame(g, x - (frameWidth >> 1), y - (frameHeight >> 1), frame);
    }

    public final void drawFrame(Graphics g, int x, int y, int frame)
    {
        if(!loaded)
            load();
        if(loaded)
        {
            g.setClip(x, y, frameWidth, frameHeight);
            int column;
            if((column = frame % framesAcross) < 0)
                column = -column;
            // Shifting the whole image back puts the wanted frame inside the clip: with 4 frames
            // across and 16-pixel frames, frame 6 is column 2, row 1, so the image is drawn 32
            // pixels left and one frame height up.
            x -= column * frameWidth;
            y -= (frame / framesAcross) * frameHeight;
            g.drawImage(image, x, y, 0);
        }
    }

    public final void drawAnchored(Graphics g, int x, int y, int frame, int anchor)
    {
        if(!loaded)
            load();
        if(loaded)
        {
            int dy = 0;
            int dx = 0;
            // Offsets are applied in order, so bit 2 overrides bit 8 horizontally and bit 1
            // overrides bit 0x20 vertically.
            if((anchor & 0x20) != 0)
                dy = 208 - frameHeight;
            if((anchor & 8) != 0)
                dx = 176 - frameWidth;
            if((anchor & 2) != 0)
                dx = (176 - frameWidth) / 2;
            if((anchor & 1) != 0)
                dy = (208 - frameHeight) / 2;
            drawFrame(g, x + dx, y + dy, frame);
        }
    }
}
