/*
 * Shows a splash screen with a progress bar while a background thread builds the scroller, the
 * main game canvas and the menu, then hands the display to the menu. The constructor loads the
 * four splash images and starts the thread. run reports each stage through showProgress, which
 * sets the loading and progress fields that paint reads. At the end run drops the images, so paint
 * stops drawing.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class LoadingCanvas extends FullCanvas implements Runnable {

    private IronBreak game;
    private boolean loading;
    private Sprite logo;
    private Sprite nowLoading;
    private Sprite loadingBar;
    private Sprite loadingBarBg;
    private int progress;
    private int drawX;
    private int drawY;

    public LoadingCanvas(IronBreak game) {
        this.loading = false;
        this.game = game;
        this.logo = new Sprite("/pak/logo.png", 1, 1, true);
        this.nowLoading = new Sprite("/pak/nowloading.png", 1, 1, true);
        this.loadingBar = new Sprite("/pak/loading_bar.png", 1, 1, true);
        this.loadingBarBg = new Sprite("/pak/loading_bar_bg.png", 1, 1, true);
        // Loading runs on its own thread, so the constructor returns at once and the canvas can
        // paint while the objects are built.
        new Thread(this).start();
    }

    public final void hideNotify() {
        System.gc();
    }

    public final void run() {
        this.showProgress(0);
        this.repaint();
        pause(50);
        TileScroller scroller = new TileScroller(176, 208, 22);
        this.showProgress(10);
        MainGameCanvas gameCanvas = new MainGameCanvas(this.game, this, scroller);
        MenuCanvas menu = new MenuCanvas(this.game, gameCanvas);
        this.showProgress(100);
        this.logo = null;
        this.nowLoading = null;
        this.loadingBar = null;
        this.loadingBarBg = null;
        Display.getDisplay(this.game).setCurrent(menu);
    }

    public final void paint(Graphics graphics) {
        // The splash images are gone once loading ends, so a later paint draws nothing.
        if (this.logo == null) {
            return;
        }
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 176, 208);
        if (this.loading) {
            graphics.setClip(0, 0, 176, 208);
            // Shift binds looser than minus, so this is (176 - width) / 2. An 80-pixel image lands
            // at x 48.
            drawX = 176 - this.nowLoading.frameWidth >> 1;
            drawY = 183;
            this.nowLoading.draw(graphics, drawX, drawY);
            drawX = 176 - this.loadingBarBg.frameWidth >> 1;
            drawY = 196;
            this.loadingBarBg.draw(graphics, drawX, drawY);
            // clip the bar image to the filled fraction
            int barWidth = this.loadingBar.frameWidth * this.progress / 100;
            graphics.setClip(drawX + 2, drawY + 2, barWidth, this.loadingBar.frameHeight);
            graphics.drawImage(this.loadingBar.image, drawX + 2, drawY + 2, 0);
        }
        this.logo.drawCentered(graphics);
    }

    /**
     * repaint only queues a paint, so the 50 ms sleep gives that paint a chance to run while
     * loading is true. Once loading is cleared, a later paint shows only the logo, without the
     * text or bar.
     */
    public final void showProgress(int progress) {
        this.loading = true;
        this.progress = progress;
        this.repaint();
        pause(50);
        this.loading = false;
    }

    private static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            return;
        }

    }
}
