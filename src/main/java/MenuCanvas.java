/*
 * Runs the animated title screen on its own thread and passes the display to the next canvas once
 * a key is pressed. The constructor loads a BitmapFont sized 176 x 208 plus the sprites, then
 * starts run, which every 50 ms lowers timer, spawns explosions and requests a repaint; paint
 * draws the stage that timer selects. Key events go to the font's held flags, which run polls
 * after the intro. On exit run drops its resources and shows nextScreen, and paint returns early
 * once font is null because the UI thread can still call it.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas extends FullCanvas
  implements Runnable
{
  private IronBreak game;
  private MainGameCanvas nextScreen;
  private BitmapFont font;
  private Random random;
  private boolean running = true;
  private Sprite background1;
  private Sprite background2;
  private Sprite title;
  private Sprite hole;
  private Sprite explosion;
  private int particleCount;
  private int[] particleTypes;
  private int[] particleX;
  private int[] particleY;
  private int[] particleFrame;
  private int frameCount;
  /**
   * Counts down once per tick from 32 and selects the intro stage in both run and paint.
   */
  private int timer = 32;

  public MenuCanvas(IronBreak game, MainGameCanvas nextScreen)
  {
    this.game = game;
    this.nextScreen = nextScreen;

    this.font = new BitmapFont(176, 208, 2);
    this.font.setLocale("en");
    this.random = new Random();

    this.background1 = new Sprite("/pak/menu_bg1.png", 1, 1, true);
    this.background2 = new Sprite("/pak/menu_bg2.png", 1, 1, true);
    this.title = new Sprite("/pak/menu_title.png", 1, 1, true);
    this.hole = new Sprite("/pak/menu_hole.png", 1, 1, true);
    this.explosion = new Sprite("/pak/finalexplode.png", 9, 1, true);

    this.particleX = new int[40];
    this.particleY = new int[40];
    this.particleTypes = new int[40];
    this.particleFrame = new int[40];

    new Thread(this).start();
  }

  public final void hideNotify()
  {
    System.gc();
  }

  public final void keyPressed(int keyCode)
  {
    // After run has cleared font, key events are ignored.
    if (this.font != null)
      this.font.onKeyPress(keyCode);
  }

  public final void keyReleased(int keyCode)
  {
    if (this.font != null)
      this.font.onKeyRelease(keyCode);
  }

  public final void run()
  {
    while (this.running)
    {
      // Once timer reaches -10 no more explosions spawn and any held action key or digit ends the
      // loop; before that explosions spawn while timer is 23 down to -9, though paint draws them
      // only while timer is 1 to 23.
      if (--this.timer <= -10)
      {
        // after the intro any key leaves the menu
        if ((this.font.leftHeld) || (this.font.rightHeld) || (this.font.upHeld) || (this.font.downHeld) || (this.font.fireHeld) || (this.font.actionHeld) || (this.font.digitKeys[0]) || (this.font.digitKeys[1]) || (this.font.digitKeys[2]) || (this.font.digitKeys[3]) || (this.font.digitKeys[4]) || (this.font.digitKeys[5]) || (this.font.digitKeys[6]) || (this.font.digitKeys[7]) || (this.font.digitKeys[8]) || (this.font.digitKeys[9]))
        {
          this.font.resetKeys();
          this.running = false;
        }
      }
      else
      {
        int randomX = randomInt(0, 20);
        int randomY = randomInt(0, 20);
        if (this.timer < 24)
        {
          // Positions are in 1/64 pixels: x runs from 8640 (135 px) at r = 0 to 2240 (35 px) at r
          // = 20, and y from 140 px down to 60 px.
          spawnParticle(5440 - 3200 * (randomX - 10) / 10, 6400 - 2560 * (randomY - 10) / 10, 4);
        }
      }

      repaint();
      try
      {
        Thread.sleep(50L);
      } catch (InterruptedException e) {
      }
    }
    // Resources are released before the switch so they can be collected while the next screen
    // runs.
    this.font = null;
    this.random = null;
    this.background1 = null;
    this.background2 = null;
    this.title = null;
    this.hole = null;
    this.explosion = null;
    this.particleX = null;
    this.particleY = null;
    this.particleTypes = null;
    this.particleFrame = null;
    Display.getDisplay(this.game).setCurrent(this.nextScreen);
  }

  public final void paint(Graphics g)
  {
    // a paint that comes after the thread has dropped the images draws nothing
    if (this.font == null)
      return;
    g.setClip(0, 0, 176, 208);
    this.background1.draw(g, 0, 0);
    this.background2.draw(g, 0, this.background1.frameHeight);
    this.background1.draw(g, 0, this.background1.frameHeight + this.background2.frameHeight);
    if (this.timer < 0)
    {
      // Timer -1 to -6 fills the screen white; from -7 the hole and title are drawn, and from -11
      // the prompt as well.
      if (Math.abs(this.timer) <= 6)
      {
        g.setClip(0, 0, 176, 208);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 176, 208);
      }
      if (this.timer < -6) {
        this.hole.draw(g, 14, 58);
      }
      if (this.timer < -6) {
        this.title.draw(g, 9, 34);
      }
      if (this.timer < -10)
      {
        // frameCount % 16 / 8 alternates fonts 0 and 1 every 8 paints so the prompt blinks; anchor
        // 2 centres translation 55 horizontally.
        this.font.setFont(this.frameCount % 16 / 8);
        this.font.drawAligned(g, 0, 155, 55, 2);
      }
    }
    else if ((this.timer > 0) && (this.timer < 24))
    {
      drawParticles(g);
    }
    ++this.frameCount;
  }

  // coordinates are passed in 1/64 pixel units
  private void spawnParticle(int x, int y, int type)
  {
    // The first free slot (type 0) is used; when all 40 are taken the particle is dropped.
    for (int i = 0; i < 40; ++i)
    {
      if (this.particleTypes[i] != 0)
        continue;
      this.particleTypes[i] = type;
      this.particleX[i] = (x >> 6);
      this.particleY[i] = (y >> 6);
      // With a 9-frame strip the counter starts at 17 and falls by one per paint.
      if (type == 4)
        this.particleFrame[i] = (this.explosion.framesAcross * 2 - 1);
      ++this.particleCount;
      return;
    }
  }

  private void drawParticles(Graphics g) {
    int counted = 0;

    // Scanning stops once counted reaches particleCount, the number of live slots, so the rest of
    // the array is skipped.
    for (int j = 0; j < 40; ++j)
    {
      if (counted == this.particleCount)
        return;
      if (this.particleTypes[j] == 0)
        continue;
      switch (this.particleTypes[j])
      {
      case 4:
        ++counted;
        // Frame shown is framesAcross - counter / 2 - 1: with 9 frames, counters 17 and 16 show
        // frame 0 and counters 1 and 0 show frame 8, so each frame lasts two paints. When the
        // counter goes negative the slot is freed, and counted drops too so it still matches the
        // reduced particleCount.
        this.explosion.drawFrameCentered(g, this.particleX[j], this.particleY[j], this.explosion.framesAcross - this.particleFrame[j] / 2 - 1);

        --this.particleFrame[j];
        if (this.particleFrame[j] >= 0)
          break;
        this.particleTypes[j] = 0;

        --this.particleCount;
        --counted;
      }
    }
  }

  /**
   * Inclusive range: for 0 and 20 the remainder of nextInt() by 21 lies in -20..20, and its
   * absolute value in 0..20.
   */
  private int randomInt(int min, int max) { return min + Math.abs(this.random.nextInt() % (max - min + 1)); }
}
