/*
 * Runs the game's front end on a full-screen canvas. The constructor loads every menu asset while
 * reporting progress, then starts a thread whose run() loop drives a state machine keyed by the
 * integer screen. Key events go to the BitmapFont engine, which exposes held flags and digitKeys;
 * run() polls and clears them, and paint() draws the current screen from the same fields. Screens
 * 0–4 are the main menu, 5 ship select, 6 option select, 7 the level map, 20 high scores, 21–24
 * info pages, 30 name entry and 40 the ending scroller. Choosing a level hands frames to a
 * BattleScene until it reports the stage over, and progress and settings persist in HighScores raw
 * slots 0–4.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

// Main menu and frontend: ship select, level map, high scores, info pages, name entry and text scroller
public final class MainGameCanvas extends FullCanvas implements Runnable {

    /**
     * Used twice: destroyApp when the canvas is hidden, and restartOrExit once run() returns.
     */
    private IronBreak midlet;

    /**
     * Created on the first level start only and reused for every later start or resume.
     */
    private BattleScene subScreen;

    /**
     * Only handed on to the BattleScene constructor.
     */
    private TileScroller scroller;

    /**
     * Does text drawing, locale, music and key state; keyPressed and keyReleased feed it, and
     * run() reads and clears its flags.
     */
    private BitmapFont engine;

    /**
     * Non-null only from a qualifying score until the typed name has been stored; paint draws its
     * keyboard while screen is 30.
     */
    private NameEntry dialog;

    /**
     * Slots 0–2 hold each ship's unlocked level, slot 3 the sound setting and slot 4 the tutorial
     * marker; names and scores feed the table on screen 20.
     */
    private HighScores saveData;

    // Loading bar and screen state flags
    private boolean loadingActive;
    /**
     * Copied into BattleScene.tutorialMode on each fresh start and cleared once a game ends with
     * tutorialMode off.
     */
    private boolean tutorialPending;
    /**
     * Set from BattleScene.finished; while true, a finished name entry or a non-qualifying score
     * routes to screen 40, and run() clears it when it resets the scroller.
     */
    private boolean endingPending;
    /**
     * True when the last battle returned in debug mode, so the next level start only reloads the
     * stage in the existing scene.
     */
    private boolean subResume;
    /**
     * paint() draws nothing but the loading bar until run() sets this.
     */
    private boolean ready;
    /**
     * Outer loop flag of run(); the Exit menu item and the action key during battle clear it.
     */
    private boolean running;

    /**
     * Decides which inner loop of run() executes; paint draws the menu layers only while it is
     * set.
     */
    private boolean menuActive;
    /**
     * While set, run() drives BattleScene.update() and paint() draws the scene over everything
     * else.
     */
    private boolean subScreenActive;

    /**
     * State id of the front end; see the overview for the value ranges. paint() and run() both
     * branch on it, and paint() itself resets it to 0 when the scroller ends.
     */
    private int screen;

    // Assets
    private Sprite loadingBar;
    private Sprite loadingBarBg;
    private Sprite menuBg1;
    private Sprite menuBg2;
    private Sprite menuTitle;
    /**
     * Indexed by shipIndex and drawn as the large ship picture on screen 5.
     */
    private Sprite[] roleSprites;
    private Sprite starSprite;
    private Sprite playerSelectSprite;
    private Sprite playerSelectBar;
    private Sprite shipShowBar;
    private Sprite shipShowBarBg;
    /**
     * Five frames each; the preview always draws frame 2, and frame sizes set the drone offsets
     * and bounce limits.
     */
    private Sprite[] playerSprites;
    /**
     * Four frames each, cycled by drawShipCompanions.
     */
    private Sprite[] slaveSprites;
    /**
     * Indexed by projSprite; slot 5 is the drone shot image.
     */
    private Sprite[] shotSprites;
    /**
     * Frames 0–5 are drawn in order as a trail's life counts down.
     */
    private Sprite[] heatSeekSprites;

    /**
     * 0..2, wrapping in both directions on screen 5; selects sprites, bounds, emitters and the
     * progress slot.
     */
    private int shipIndex;
    /**
     * Fixed point with 6 fractional bits: shipX >> 6 gives pixels, so the start value 2816 is 44
     * px.
     */
    private int shipX;
    private int shipY;
    /**
     * When true, every ship-select input is ignored; entering screen 5 clears it.
     */
    private boolean inputLocked;
    /**
     * Bounce direction of the preview ship.
     */
    private boolean movingLeft = true;
    /**
     * Left and right pixel limits per ship for the preview ship's edges, inside the 80 px preview
     * window starting at x 5.
     */
    private static final int[][] shipBounds = {
        new int[]{10, 75}, new int[]{5, 85}, new int[]{10, 80}
    };
    // Ring buffer of recent ship positions, followed by the drones
    public int trailHead;
    /**
     * Pixel positions, not fixed point; 28 entries so drones can read positions up to 27 frames
     * old.
     */
    public int[] trailX = new int[28];
    public int[] trailY = new int[28];

    // Per-ship projectile bullet types
    private int projectileCount;
    /**
     * 40 slots; spawnProjectile takes the lowest slot whose type is 0, and updateProjectiles frees
     * a slot by writing 0.
     */
    private int[] projType;      // buffer of bullet types (0=dead, 1..6=kind)
    private int[] projSprite;     // sprite frame index
    private int[] projX;          // fixed-point X position
    private int[] projY;          // fixed-point Y position
    private boolean[] projHoming;
    private int[] projParam;      // extra per-shot parameter
    private int[] projVelX;       // velocity X (fixed-point)
    private int[] projVelY;       // velocity Y (fixed-point)

    /**
     * Counts down once per ship-select frame and is reset to 7 - shipIndex on each volley.
     */
    private int spawnTimer;       // main gun spawn rate
    /**
     * Counts down once per frame; drones fire every 30 frames.
     */
    private int droneTimer;  // drone shot spawn rate
    /**
     * Raised on each spawned trail; drawMissiles returns at once while it is zero.
     */
    private int heatSeekCount;
    /**
     * Only state 3 is spawned and animated here.
     */
    private int[] heatSeekState;      // buffer of trail states - 0 is free
    private int[] heatSeekX;          // x position
    private int[] heatSeekY;          // y position
    /**
     * Frames left for a state 3 trail, starting at 6.
     */
    private int[] heatSeekLife;

    /**
     * 0..2, wrapping; reset to 1 when ship select is confirmed and passed to
     * BattleScene.initPlayer as the second argument.
     */
    private int menuSel;     // option selected on the screen after ship select
    private Sprite mapBg;
    private Sprite mapPlayer0;
    private Sprite mapPlayer1;
    private Sprite mapSelector;
    /**
     * Seven marker positions in pixels; the index is the level number, and the array length caps
     * levelCount and unlocked progress.
     */
    private static final int[][] mapPoints = {
        new int[]{20, 63}, new int[]{50, 57}, new int[]{54, 79}, new int[]{75, 99}, new int[]{106, 81}, new int[]{133, 76}, new int[]{80, 35}
    };
    /**
     * Highest selectable level per ship, read from slots 0–2 and clamped to 6 so it always indexes
     * mapPoints.
     */
    private int[] levelUnlocked;
    /**
     * Kept within 0..levelUnlocked[shipIndex] by the map controls, or set from resumeLevel after a
     * debug return.
     */
    private int levelSelect;
    /**
     * How many leading map points get the reached marker; set to levelSelect + 1 when the map
     * opens.
     */
    private int levelCount;

    // Range of text lines shown by the scroller
    private int scrollStart;
    /**
     * Inclusive text ids, so the ending shows 40 lines.
     */
    private int scrollEnd;

    /**
     * Y of the first scroller line; run() sets it to 208 and paint lowers it by 2 each frame.
     */
    private int scrollY;
    /**
     * Incremented once per paint; drives star, selector, drone and background animation, and is
     * reset to 0 to restart them.
     */
    private int animTick;
    private int frameCounter;
    private int loadingPercent;
    /**
     * Indexes a one-element locale array in the constructor, so any value other than 0 there would
     * throw.
     */
    public int languageIndex;

    /**
     * Loads in a fixed order: arrays, then sprites, music and saved data, with the loading canvas
     * rising from 15 to 80 percent. The thread starts last, so run() only ever sees fully built
     * fields.
     */
    public MainGameCanvas(IronBreak midlet, LoadingCanvas loadingCanvas, TileScroller scroller) {
        menuSel           = 1;
        levelUnlocked     = new int[3];
        scrollStart       = 265;
        scrollEnd         = 304;
        this.scroller     = scroller;
        this.midlet       = midlet;
        // The 176 by 208 screen size used here is also hard-coded throughout paint() and the
        // bounds checks.
        engine            = new BitmapFont(176, 208, 2);
        running           = true;
        menuActive        = true;

        // Slot counts must stay 40, matching the literal loop limits in the spawn, draw and update
        // methods.
        projType          = new int[40];
        projSprite        = new int[40];
        projX             = new int[40];
        projY             = new int[40];
        projHoming        = new boolean[40];
        projParam         = new int[40];
        projVelX          = new int[40];
        projVelY          = new int[40];
        heatSeekX         = new int[40];
        heatSeekY         = new int[40];
        heatSeekState     = new int[40];
        heatSeekLife      = new int[40];

        loadingCanvas.showProgress(15);
        loadingBar = new Sprite("/pak/loading_bar.png", 1, 1, true);
        loadingBarBg = new Sprite("/pak/loading_bar_bg.png", 1, 1, true);

        loadingCanvas.showProgress(20);
        menuBg1 = new Sprite("/pak/menu_bg1.png", 1, 1, true);
        menuBg2 = new Sprite("/pak/menu_bg2.png", 1, 1, true);
        menuTitle = new Sprite("/pak/menu_title.png", 1, 1, true);

        loadingCanvas.showProgress(25);
        starSprite = new Sprite("/pak/star.png", 8, 1, true);
        playerSelectSprite = new Sprite("/pak/menu_playerselect.png", 1, 1, true);
        playerSelectBar = new Sprite("/pak/menu_playerselectbar.png", 2, 1, true);
        shipShowBar = new Sprite("/pak/menu_shipshow_bar.png", 1, 1, true);
        shipShowBarBg = new Sprite("/pak/menu_shipshow_bar_bg.png", 1, 1, true);

        loadingCanvas.showProgress(30);
        roleSprites = new Sprite[3];
        playerSprites = new Sprite[3];
        slaveSprites = new Sprite[3];
        for (int i = 0; i < 3; i++) {
            // Builds names such as /pak/role_0.png for ships 0 to 2.
            roleSprites[i] = new Sprite(new StringBuffer("/pak/role_").append(i).append(".png").toString(), 1, 1, true);
            playerSprites[i] = new Sprite(new StringBuffer("/pak/player_").append(i).append(".png").toString(), 5, 1, true);
            slaveSprites[i] = new Sprite(new StringBuffer("/pak/slave_").append(i).append(".png").toString(), 4, 1, true);
        }

        loadingCanvas.showProgress(40);
        shotSprites = new Sprite[6];
        for (int i = 0; i < 6; i++) {
            shotSprites[i] = new Sprite(new StringBuffer("/pak/menu_shot").append(i).append(".png").toString(), 1, 1, true);
        }

        loadingCanvas.showProgress(45);
        heatSeekSprites = new Sprite[6];
        for (int i = 0; i < 6; i++) {
            heatSeekSprites[i] = new Sprite(new StringBuffer("/pak/menu_heatseek").append(i).append(".png").toString(), 1, 1, true);
        }

        loadingCanvas.showProgress(50);
        mapBg = new Sprite("/pak/menu_map_bg.png", 1, 1, true);
        mapPlayer0 = new Sprite("/pak/menu_map_p0.png", 1, 1, true);
        mapPlayer1 = new Sprite("/pak/menu_map_p1.png", 1, 1, true);
        mapSelector = new Sprite("/pak/menu_map_sel.png", 2, 1, true);

        loadingCanvas.showProgress(60);
        String[] locales = {"en"};
        engine.setLocale(locales[languageIndex]);
        // Track 0 is the menu music that run() plays; tracks 1 and 2 go into slots 1 and 2.
        engine.loadMusic("/level/0.mid", true, true, 0);
        for (int i = 1; i < 3; i++) {
            engine.loadMusic(new StringBuffer("/level/").append(i).append(".mid").toString(), true, true, i);
        }

        loadingCanvas.showProgress(70);
        saveData = new HighScores();
        // Only a stored 1 turns sound off; toggling the sound item writes 0 or 1 to slot 3.
        engine.audioEnabled = (saveData.getRawScore(3) != 1);
        // Any value but 7734 in slot 4 means the tutorial is still to be shown. The value is
        // written in run() once a game ends with tutorialMode off.
        tutorialPending = (saveData.getRawScore(4) != 7734);

        // Each ship keeps its own unlocked level in the slot equal to its index, matching
        // setLevelProgress.
        levelUnlocked[0] = saveData.getRawScore(0);
        levelUnlocked[1] = saveData.getRawScore(1);
        levelUnlocked[2] = saveData.getRawScore(2);

        // Clamped to 6, the last mapPoints index, so the map loops and levelSelect never run past
        // the array.
        if (levelUnlocked[0] > 6) levelUnlocked[0] = 6;
        if (levelUnlocked[1] > 6) levelUnlocked[1] = 6;
        if (levelUnlocked[2] > 6) levelUnlocked[2] = 6;

        loadingCanvas.showProgress(80);
        (new Thread(this)).start();
    }

    // Shut the MIDlet down when the canvas is hidden
    public final void hideNotify() {
        // Any hide ends the application at once rather than pausing it.
        System.gc();
        midlet.destroyApp(false);
    }

    public final void keyPressed(int keyCode) {
        // Forwards the code to the engine, which records it for run() to poll; events are ignored
        // while engine is null.
        if (engine == null) {
            return;
        } else {
            engine.onKeyPress(keyCode);
            return;
        }
    }

    /**
     * Release is forwarded the same way so the engine can drop held state.
     */
    public final void keyReleased(int keyCode) {
        if (engine == null) {
            return;
        } else {
            engine.onKeyRelease(keyCode);
            return;
        }
    }

    // Render current menu screen with all assets and text
    public final void paint(Graphics g) {
        // Set by showLoading for a single repaint; only the bar is drawn, and the other screens
        // are skipped.
        if (loadingActive) {
            g.setClip(0, 0, 176, 208);
            // Centres the bar horizontally: a 100 px wide background gives (176 - 100) >> 1 = 38.
            int loadX = (176 - loadingBarBg.frameWidth) >> 1;
            int loadY = 196;

            loadingBarBg.draw(g, loadX, loadY);

            // Inner bar sits 2 pixels inside the background, clipped to the percentage
            int fillPx = (loadingPercent * loadingBar.frameWidth) / 100;

            // Clipping shows only the filled part: 50 percent of a 96 px bar leaves 48 px visible,
            // starting 2 px inside the background.
            g.setClip(loadX + 2, loadY + 2, fillPx, loadingBar.frameHeight);
            g.drawImage(loadingBar.image, loadX + 2, loadY + 2, 0);
            return;
        }

        // Skips painting until run() has started.
        if (!ready) {
            return;
        }

        if (menuActive) {
            // The scroller fills its own black background, so the menu backdrop is skipped there.
            if (screen != 40) {
                // Three strips stacked top to bottom: the first image, the second, then the first
                // again.
                menuBg1.draw(g, 0, 0);
                menuBg2.draw(g, 0, menuBg1.frameHeight);
                menuBg1.draw(g, 0, menuBg1.frameHeight + menuBg2.frameHeight);
            }

            // On screens 0–4 the screen value is also the highlighted item.
            if (screen <= 4) {
                menuTitle.draw(g, 9, 34);

                engine.setFont(0);
                engine.drawAligned(g, 1, -1, 0, 32);

                int menuY = 70;
                int starFrame;
                int i;

                // Five rows 21 px apart from y 70, so item 3 sits at 133. Items 0 and 1 use text 4
                // and 5, item 2 shows 8 or 9 by sound state, and items 3 and 4 use 6 and 7.
                for (i = 0; i < 5; i++) {
                    engine.setFont(i == screen ? 1 : 0);

                    if (i < 2) {
                        engine.drawAligned(g, 0, menuY + i * 21, 4 + i, 2);
                    } else if (i == 2) {
                        engine.drawAligned(g, 0, menuY + i * 21, engine.audioEnabled ? 8 : 9, 2);
                    } else if (i > 2) {
                        engine.drawAligned(g, 0, menuY + i * 21, 3 + i, 2);
                    }

                    if (i == screen) {
                        // The star frame cycles through all 8 frames, one per paint, on both sides
                        // of the highlighted row.
                        starFrame = animTick % 8;
                        starSprite.drawFrame(g, 25, menuY + i * 21 - 5, starFrame);
                        starSprite.drawFrame(g, 132, menuY + i * 21 - 5, starFrame);
                    }
                }
            }

            if (screen == 5) {
                drawShipSelect(g);
            }

            int i;

            // Three option rows, text 36 to 38, at y 80, 110 and 140; the middle one starts 8 px
            // further left.
            if (screen == 6) {
                engine.setFont(0);
                engine.drawTranslation(g, 5, 10, 35);

                engine.drawAligned(g, 1, -1, 0, 32);
                engine.drawAligned(g, 1, -1, 1, 40);

                menuTitle.draw(g, 9, 34);

                for (i = 0; i < 3; i++) {
                    engine.setFont(i == menuSel ? 1 : 0);

                    engine.drawTranslation(g, 73 - (i == 1 ? 8 : 0), 80 + i * 30, 36 + i);

                    if (i == menuSel) {
                        int starFrame = animTick % 8;
                        starSprite.drawFrame(g, 25, 80 + i * 30 - 3, starFrame);
                        starSprite.drawFrame(g, 132, 80 + i * 30 - 3, starFrame);
                    }
                }
            }

            // Map layers in order: every point gets the base marker, the first levelCount points
            // the reached marker, and points below the unlocked level a star, with the blinking
            // selector on top.
            if (screen == 7) {
                engine.setFont(0);
                engine.drawTranslation(g, 5, 10, 39);

                engine.drawAligned(g, 1, -1, 0, 32);
                engine.drawAligned(g, 1, -1, 1, 40);

                mapBg.draw(g, 4, 33);

                for (i = 0; i < mapPoints.length; i++) {
                    mapPlayer0.draw(g, mapPoints[i][0], mapPoints[i][1]);
                }

                for (i = 0; i < levelCount; i++) {
                    mapPlayer1.draw(g, mapPoints[i][0], mapPoints[i][1]);
                }

                for (i = 0; i < levelUnlocked[shipIndex]; i++) {
                    starSprite.drawFrame(g, mapPoints[i][0], mapPoints[i][1], 0);
                }

                // Frame 0 for three paints, then frame 1 for three.
                int selectorFrame = animTick % 6 >= 3 ? 1 : 0;

                mapSelector.drawFrame(g, mapPoints[levelSelect][0] - 1, mapPoints[levelSelect][1] - 1, selectorFrame);

                // Level name text is 40 + level; the label and value below shift 10 px left for
                // the last level.
                engine.drawAligned(g, 0, 135, levelSelect + 40, 2);

                if (levelSelect == 6) {
                    engine.drawTranslation(g, 30, 155, 47);
                    engine.setFont(1);
                    engine.drawTranslation(g, 85, 155, levelSelect + 48);
                } else {
                    engine.drawTranslation(g, 40, 155, 47);
                    engine.setFont(1);
                    engine.drawTranslation(g, 95, 155, levelSelect + 48);
                }
            }

            // Eight entries spaced by the font 0 height plus 3 px.
            if (screen == 20) {
                menuTitle.draw(g, 9, 34);

                engine.setFont(0);
                int entryHeight = 3 + engine.charHeights[0];

                // Row 7 shows entry 0, row 0 shows entry 7
                for (i = 7; i >= 0; i--) {
                    // The rank drawn is i + 1 next to entry 7 - i, so the lowest row is labelled
                    // 8.
                    engine.drawText(g, 20, 65 + i * entryHeight, new StringBuffer().append(i + 1).toString());
                    engine.drawLabel(g, 35, 65 + i * entryHeight, saveData.getName(7 - i));
                    engine.drawNumber(g, -20, 65 + i * entryHeight, saveData.getScore(7 - i), 8);
                }

                engine.setFont(0);
                engine.drawAligned(g, 1, -1, 0, 32);
            }

            // Info pages 21 to 24 each show fixed text ids, spaced by twice the font 0 height.
            if (screen >= 21 && screen <= 24) {
                menuTitle.draw(g, 9, 34);

                int textY = engine.charHeights[0] << 1;

                if (screen == 21) {
                    engine.setFont(1);
                    engine.drawTranslation(g, 30, 70, 10);

                    engine.setFont(0);
                    engine.drawTranslation(g, 113, 70, 11);

                    engine.setFont(1);
                    engine.drawTranslation(g, 40, 70 + textY * 2, 12);

                    engine.setFont(0);
                    engine.drawTranslation(g, 30, 70 + textY * 3, 13);

                    engine.drawTranslation(g, 8, 70 + textY * 4, 14);
                } else if (screen == 22) {
                    engine.setFont(1);
                    engine.drawAligned(g, 0, 70, 15, 2);

                    engine.setFont(0);
                    engine.drawAligned(g, 0, 70 + textY, 16, 2);

                    engine.setFont(1);
                    engine.drawAligned(g, 0, 70 + textY * 3, 17, 2);

                    engine.setFont(0);
                    engine.drawAligned(g, 0, 70 + textY * 4, 18, 2);
                } else if (screen == 23) {
                    engine.setFont(1);
                    engine.drawAligned(g, 0, 65, 19, 2);

                    engine.setFont(0);
                    engine.drawAligned(g, 0, 65 + textY, 20, 2);

                    engine.setFont(0);
                    engine.drawAligned(g, 0, 65 + textY * 2, 21, 2);

                    engine.setFont(1);
                    engine.drawAligned(g, 0, 65 + textY * 3, 22, 2);

                    engine.setFont(0);
                    engine.drawAligned(g, 0, 65 + textY * 4, 23, 2);

                    engine.setFont(0);
                    engine.drawAligned(g, 0, 65 + textY * 5, 24, 2);
                } else if (screen == 24) {
                    engine.setFont(1);
                    engine.drawAligned(g, 0, 70, 25, 2);

                    engine.setFont(0);
                    engine.drawAligned(g, 0, 70 + textY, 26, 2);

                    engine.setFont(0);
                    engine.drawAligned(g, 0, 70 + textY * 2, 27, 2);
                }

                engine.setFont(0);
                engine.drawAligned(g, 1, -1, 0, 32);
            }

            // Draws nothing while dialog is null, which is the case once the name has been stored.
            if (screen == 30) {
                engine.setFont(1);

                if (dialog != null) {
                    dialog.drawKeyboard(g);
                }
            }

            // Waits for run() to clear endingPending, which is also when scrollY is reset to 208.
            if (screen == 40 && !endingPending) {
                engine.setFont(0);
                int lineH = engine.charHeights[engine.currentFont];

                // Ends once the whole block, (end - start + 1) lines tall, has passed the top: 40
                // lines of 10 px end below -400. The return to the menu happens inside paint.
                if (scrollY < -(scrollEnd - scrollStart + 1) * lineH) {
                    screen = 0;
                    return;
                }

                g.setClip(0, 0, 176, 208);
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 208);

                int curY = scrollY;

                for (int idx = scrollStart; idx <= scrollEnd; idx++) {
                    // Draws only lines that overlap the 208 px screen.
                    if (curY > -lineH && curY < 208) {
                        engine.drawAligned(g, 0, curY, idx, 2);
                    }

                    curY += lineH;
                }

                // Two pixels per paint; run() repaints about every 50 ms.
                scrollY -= 2;
            }
        }

        // The battle scene is drawn after any menu layers, so it covers them.
        if (subScreenActive && subScreen != null) {
            subScreen.drawScene(g);
        }

        animTick++;
        frameCounter++;
    }

    // Ship select screen: role picture, star ratings and a scrolling preview with drones and shots
    private void drawShipSelect(Graphics g) {
        engine.setFont(0);

        engine.drawTranslation(g, 5, 10, 32);

        engine.drawAligned(g, 1, -1, 0, 32);
        engine.drawAligned(g, 1, -1, 1, 40);

        roleSprites[shipIndex].draw(g, 89, 33);

        engine.drawTranslation(g, 91, 121, 33);
        engine.drawTranslation(g, 91, 136, 34);

        // Two rating rows at y 118 and 132, with stars placed right to left from x 161 in 15 px
        // steps. Ship 0 gets 2 and 2, ship 1 gets 1 and 3, ship 2 gets 3 and 1.
        switch (shipIndex) {
            case 0:
                for (int i = 0; i < 2; i++) {
                    starSprite.drawFrame(g, 161 - i * 15, 118, 0);
                    starSprite.drawFrame(g, 161 - i * 15, 132, 0);
                }
                break;
            case 1:
                starSprite.drawFrame(g, 161, 118, 0);

                for (int i = 0; i < 3; i++) {
                    starSprite.drawFrame(g, 161 - i * 15, 132, 0);
                }
                break;
            case 2:
                for (int i = 0; i < 3; i++) {
                    starSprite.drawFrame(g, 161 - i * 15, 118, 0);
                }

                starSprite.drawFrame(g, 161, 132, 0);
                break;
        }

        playerSelectSprite.draw(g, 91, 150);

        int barFrame = animTick % 6 >= 3 ? 1 : 0;

        // The bar follows the chosen ship, 28 px per index: ship 2 sits at x 144.
        playerSelectBar.drawFrame(g, 88 + shipIndex * 28, 147, barFrame);

        shipShowBar.draw(g, 2, 37);

        // Vertically scrolling backdrop
        g.setClip(5, 40, 80, 126);

        // Evaluated as (animTick % (h + 1)) * 3, so the offset grows 3 px per paint up to 3h and
        // then drops to 0. That jump is three whole tile heights, so the image lands in the same
        // place.
        int parallaxY = animTick % (shipShowBarBg.frameHeight + 1) * 3;

        for (int row = 0; row < 7; row++) {
            // Seven copies start three tile heights above the window so the downward offset never
            // opens a gap at the top.
            g.drawImage(shipShowBarBg.image, 5, 40 - shipShowBarBg.frameHeight * 3 + parallaxY + row * shipShowBarBg.frameHeight, 0);
        }

        // Drones go first so the ship covers any overlap.
        drawShipCompanions(g);

        playerSprites[shipIndex].drawFrameCentered(g, shipX >> 6, shipY >> 6, 2);

        // Trails and shots are drawn after the ship, clipped to the same preview window.
        g.setClip(5, 40, 80, 126);

        drawMissiles(g);
        drawProjectiles(g);
    }

    // Renders the per-ship drone sprites
    private void drawShipCompanions(Graphics g) {
        // Four drone frames, each held for two paints.
        int droneFrame = animTick % 8 / 2;
        int px = shipX >> 6;
        int py = shipY >> 6;
        int halfW = playerSprites[shipIndex].frameWidth >> 1;
        int halfH = playerSprites[shipIndex].frameHeight >> 1;

        switch (shipIndex) {
            case 0:
                // Ship 0: two drones level with the ship, each 1 px beyond its left and right
                // edges.
                slaveSprites[shipIndex].drawFrameCentered(g, px - halfW - 1 - slaveSprites[shipIndex].frameWidth / 2, py, droneFrame);
                slaveSprites[shipIndex].drawFrameCentered(g, px + halfW + 1 + slaveSprites[shipIndex].frameWidth / 2, py, droneFrame);
                break;
            case 1:
                // Drones follow the ship's position trail at fixed offsets
                for (int i = trailHead, j = 0; j <= 2; j++) {
                    slaveSprites[shipIndex].drawFrameCentered(g, trailX[i], trailY[i] + halfH, droneFrame);
                    i = (i + (j == 0 ? 5 : 3)) % 28;
                }
                break;
            case 2:
                // Ship 2: two drones side by side, 1 px either side of centre, just above the
                // ship's top edge.
                slaveSprites[shipIndex].drawFrameCentered(g, px - 1 - slaveSprites[shipIndex].frameWidth / 2, py - halfH - 1 - slaveSprites[shipIndex].frameHeight / 2, droneFrame);
                slaveSprites[shipIndex].drawFrameCentered(g, px + 1 + slaveSprites[shipIndex].frameWidth / 2, py - halfH - 1 - slaveSprites[shipIndex].frameHeight / 2, droneFrame);
                break;
        }
    }

    // Push current ship position into the trail followed by the drones
    private void pushTrail(int x, int y) {
        // The head moves backward and wraps 0 to 27, so trailHead always indexes the newest
        // position. It holds pixels, not fixed point.
        if (--trailHead < 0) {
            // Wraps -1 to 27.
            trailHead += 28;
        }

        // Moving back one step lands on the oldest entry, so the new position replaces the
        // position written 28 calls ago.
        trailX[trailHead] = x;
        trailY[trailHead] = y;
    }

    // Spawn a heat-seek trail effect at the given position if a slot is free
    private void spawnMissile(int x, int y, int type) {
        // Takes the lowest free slot; with all 40 busy the trail is dropped without notice.
        for (int i = 0; i < 40; i++) {
            if (heatSeekState[i] == 0) {
                heatSeekState[i] = type;

                // Stored as a top-left pixel position, unlike projectiles, which keep fixed-point
                // centres; frame 0's size is used for every frame.
                heatSeekX[i] = (x >> 6) - (heatSeekSprites[0].frameWidth >> 1);
                heatSeekY[i] = (y >> 6) - (heatSeekSprites[0].frameHeight >> 1);

                if (type == 3) {
                    heatSeekLife[i] = 6;
                }

                heatSeekCount++;
                return;
            }
        }
    }

    // Animate and expire heat-seek trail effects
    private void drawMissiles(Graphics g) {
        // One step per paint: life 6 gives frame 5, which draws image 0, and the later paints draw
        // images 1 to 5. When life reaches -1, Java's remainder keeps the sign, so the frame is -1
        // and the slot is freed.
        for (int i = 0; i < 40; i++) {
            if (0 == heatSeekCount) {
                return;
            }

            // Only state 3 trails are animated.
            if (heatSeekState[i] != 0 && heatSeekState[i] == 3) {
                int frame;

                if ((frame = (--heatSeekLife[i] % 6)) >= 0) {
                    g.drawImage(heatSeekSprites[5 - frame].image, heatSeekX[i], heatSeekY[i], 0);
                } else {
                    heatSeekState[i] = 0;
                }
            }
        }
    }

    // Allocate a free projectile slot; returns index or -1 if full
    private int spawnProjectile(int type, int sprite, int x, int y, boolean homing, int param, int velX, int velY) {
        // Takes the lowest free slot and fills every field; returns -1 when all 40 are live, and
        // the calls here ignore the result.
        for (int i = 0; i < 40; i++) {
            if (projType[i] == 0) {
                projType[i] = type;
                projSprite[i] = sprite;
                projX[i] = x;
                projY[i] = y;
                projHoming[i] = homing;
                projParam[i] = param;
                projVelX[i] = velX;
                projVelY[i] = velY;
                projectileCount++;
                return i;
            }
        }

        return -1;
    }

    // Render all active projectiles; drone shots leave a heat-seek trail
    private void drawProjectiles(Graphics g) {
        // Counts live slots seen so the scan can stop early once it has met projectileCount of
        // them.
        int visited = 0;

        for (int i = 0; i < 40; i++) {
            // Converts the fixed-point centre to a top-left pixel; it is computed for free slots
            // too, which keep their last sprite index.
            int drawX = (projX[i] >> 6) - (shotSprites[projSprite[i]].frameWidth >> 1);
            int drawY = (projY[i] >> 6) - (shotSprites[projSprite[i]].frameHeight >> 1);

            if (projType[i] != 0) {
                visited++;

                switch (projType[i]) {
                    case 1:
                    case 2:
                    case 5:
                        // Straight projectiles
                        g.drawImage(shotSprites[projSprite[i]].image, drawX, drawY, 0);
                        break;
                    case 6:
                        // Drone shot with trail
                        g.drawImage(shotSprites[projSprite[i]].image, drawX, drawY, 0);
                        // Each paint adds a fading trail at the drone shot's current centre, so it
                        // leaves a streak.
                        spawnMissile(projX[i], projY[i], 3);
                        break;
                }
            }

            if (visited == projectileCount) {
                return;
            }
        }
    }

    // Per-ship projectile emitters: cannons, parallel streams, spread patterns
    private void updateSpawners() {
        int cx = shipX >> 6;
        int cy = shipY >> 6;
        int halfW = playerSprites[shipIndex].frameWidth >> 1;
        int halfH = playerSprites[shipIndex].frameHeight >> 1;

        if (--droneTimer <= 0) {
            droneTimer = 30;

            switch (shipIndex) {
                case 0: {
                    // Shift binds looser than minus, so the whole pixel sum is shifted: the spawn
                    // point matches the drone drawn by drawShipCompanions.
                    int x = cx - halfW - 1 - slaveSprites[shipIndex].frameWidth / 2 << 6;
                    int y = cy << 6;
                    spawnProjectile(6, 5, x, y, false, 1, 0, -160);

                    x = cx + halfW + 1 + slaveSprites[shipIndex].frameWidth / 2 << 6;
                    y = cy << 6;
                    spawnProjectile(6, 5, x, y, false, 1, 0, -160);
                    break;
                }
                case 1: {
                    // The same walk as the drone drawing, but j = 0 is skipped, so only the two
                    // lagging drones fire, not the one at the newest position.
                    for (int i = trailHead, j = 0; j <= 2; j++) {
                        if (j > 0) {
                            int x = trailX[i] << 6;
                            // Evaluated as (trailY + halfH) << 6, matching the drone's drawn
                            // centre.
                            int y = trailY[i] + halfH << 6;
                            spawnProjectile(6, 5, x, y, false, 1, 0, -160);
                        }

                        i = (i + (j == 0 ? 5 : 3)) % 28;
                    }
                    break;
                }
                case 2: {
                    int x = cx - 1 - slaveSprites[shipIndex].frameWidth / 2 << 6;
                    int y = cy - halfH - 1 - slaveSprites[shipIndex].frameHeight / 2 << 6;
                    spawnProjectile(6, 5, x, y, false, 1, 0, -160);

                    x = cx + 1 + slaveSprites[shipIndex].frameWidth / 2 << 6;
                    y = cy - halfH - 1 - slaveSprites[shipIndex].frameHeight / 2 << 6;
                    spawnProjectile(6, 5, x, y, false, 1, 0, -160);
                    break;
                }
            }
        }

        // Main gun volley; the interval depends on the ship
        if (--spawnTimer <= 0) {
            // Ship 0 fires every 7 frames, ship 1 every 6 and ship 2 every 5.
            spawnTimer = 7 - shipIndex;

            switch (shipIndex) {
                case 0:
                    // Ship 0 fires six parallel shots at about ±3, ±8 and ±13 px from centre, 10
                    // px above it, using sprites 1 to 3 from the outside in.
                    spawnProjectile(1, 1, shipX - 840, shipY - 640, false, 1, 0, -800);
                    spawnProjectile(1, 2, shipX - 520, shipY - 640, false, 1, 0, -800);

                    spawnProjectile(1, 3, shipX - 200, shipY - 640, false, 2, 0, -800);
                    spawnProjectile(1, 3, shipX + 200, shipY - 640, false, 2, 0, -800);

                    spawnProjectile(1, 2, shipX + 520, shipY - 640, false, 2, 0, -800);
                    spawnProjectile(1, 1, shipX + 840, shipY - 640, false, 1, 0, -800);
                    break;
                case 1:
                    // Ship 1 fires two close shots about 3 px either side, starting 25 px above
                    // the centre.
                    spawnProjectile(1, 4, shipX - 190, shipY - 1600, false, 5, 0, -800);
                    spawnProjectile(1, 4, shipX + 190, shipY - 1600, false, 5, 0, -800);
                    break;
                case 2:
                    // Ship 2 fires a fan of five: sideways speeds from -200 to 200 (about ±3 px
                    // per frame), with the middle shot starting highest, 15 px up.
                    spawnProjectile(1, 0, shipX - 640, shipY - 320, false, 2, -200, -800);
                    spawnProjectile(1, 0, shipX - 320, shipY - 640, false, 2, -100, -800);
                    spawnProjectile(1, 0, shipX, shipY - 960, false, 3, 0, -800);
                    spawnProjectile(1, 0, shipX + 320, shipY - 640, false, 2, 100, -800);
                    spawnProjectile(1, 0, shipX + 640, shipY - 320, false, 2, 200, -800);
                    break;
            }
        }
    }

    // Step projectile positions and expire off-screen ones
    private void updateProjectiles() {
        int visited = 0;

        for (int i = 0; i < 40; i++) {
            int margin = 20;

            if (projHoming[i]) {
                margin = 100;
            }

            // Horizontal limits are 20 px beyond each side: -1280 is -20 px and 12544 is 196 px.
            if (projX[i] < -1280) {
                projType[i] = 0;
            }

            if (projX[i] > 12544) {
                projType[i] = 0;
            }

            // Parsed as (-margin) << 6 and (208 + margin) << 6: with margin 20 the limits are -20
            // and 228 px, and homing shots get 100 px.
            if (projY[i] < -margin << 6) {
                projType[i] = 0;
            }

            if (projY[i] > 208 + margin << 6) {
                projType[i] = 0;
            }

            if (projType[i] != 0) {
                visited++;

                switch (projType[i]) {
                    case 1:
                        // Straight
                        projX[i] += projVelX[i];
                        projY[i] += projVelY[i];
                        break;
                    case 6:
                        // Accelerating
                        projVelY[i] += projVelY[i] / 8;
                        projX[i] += projVelX[i];
                        projY[i] += projVelY[i];
                        break;
                }
            }

            if (visited == projectileCount) {
                return;
            }
        }
    }

    // Main menu loop: handles input, ship select, high score entry, and delegates gameplay to BattleScene
    public final void run() {
        // Kept outside the loops so name entry can store the score taken when the battle ended.
        int score = 0;

        screen = 0;
        ready  = true;

        // Starts the menu track from a paused state.
        engine.pauseMusic();
        engine.playTrack(0);

        try {
            while (running) {
                while (menuActive) {
                    if (screen <= 4) {
                        // Previous menu item
                        if (engine.digitKeys[2] || engine.leftHeld) {
                            engine.digitKeys[2] = false;
                            engine.leftHeld    = false;

                            if (--screen == 2 && !engine.audioReady) {
                                screen--;
                            }

                            if (screen < 0) {
                                screen = 4;
                            }
                        }

                        // Next menu item
                        if (engine.digitKeys[8] || engine.rightHeld) {
                            engine.digitKeys[8] = false;
                            engine.rightHeld  = false;

                            if (++screen == 2 && !engine.audioReady) {
                                screen++;
                            }

                            if (screen > 4) {
                                screen = 0;
                            }
                        }

                        // Select
                        if (engine.fireHeld || engine.digitKeys[5]) {
                            engine.digitKeys[5]  = false;
                            engine.fireHeld = false;

                            if (screen == 0) {
                                // Enter ship select mode
                                inputLocked  = false;
                                // Preview start at 44 by 140 px; the whole trail is filled with it
                                // so the ship 1 drones begin stacked on the ship.
                                shipX        = 2816;
                                shipY        = 8960;

                                for (int i = 0; i < 28; i++) {
                                    trailX[i] = shipX >> 6;
                                    trailY[i] = shipY >> 6;
                                }

                                screen = 5;
                            }

                            if (screen == 1) {
                                screen = 20;
                            }

                            if (screen == 2) {
                                // Slot 3 gets 0 for on and 1 for off, the same encoding the
                                // constructor reads.
                                engine.audioEnabled = !engine.audioEnabled;
                                // Persist the sound setting
                                saveData.setRawScore(3,
                                    engine.audioEnabled ? 0 : 1);
                                saveData.saveRecords();

                                if (!engine.audioEnabled) {
                                    engine.pauseMusic();
                                } else {
                                    engine.resumeMusic();
                                }
                            }

                            if (screen == 3) {
                                screen = 21;
                            }

                            // Clears both flags so the loops end and run() reaches restartOrExit.
                            if (screen == 4) {
                                menuActive = false;
                                running    = false;
                            }
                        }
                    }

                    // Ship select mode
                    if (screen == 5) {
                        // Ship bounces between its bounds
                        if (movingLeft) {
                            // Moves 1.25 px per frame and turns when the ship's edge reaches its
                            // bounds; ship 0 turns at 10 and 75 px.
                            shipX -= 80;

                            if ((shipX >> 6) - (playerSprites[shipIndex].frameWidth >> 1) <= shipBounds[shipIndex][0]) {
                                movingLeft = false;
                            }
                        } else {
                            shipX += 80;

                            if ((shipX >> 6) + (playerSprites[shipIndex].frameWidth >> 1) >= shipBounds[shipIndex][1]) {
                                movingLeft = true;
                            }
                        }

                        // Update trail
                        pushTrail(shipX >> 6, shipY >> 6);

                        // Update ship bullets
                        updateSpawners();
                        // Spawning happens before the update, so a new volley moves in the same
                        // frame it is fired.
                        updateProjectiles();

                        // Switching ships resets animTick so the selector blink and backdrop
                        // restart; the wrap keeps 0..2, and the trail and live shots are kept.
                        if ((engine.upHeld || engine.digitKeys[4]) && !inputLocked) {
                            engine.digitKeys[4] = false;
                            engine.upHeld     = false;
                            animTick            = 0;

                            if (--shipIndex < 0) {
                                shipIndex = 2;
                            }
                        }

                        if ((engine.downHeld || engine.digitKeys[6]) && !inputLocked) {
                            engine.digitKeys[6] = false;
                            engine.downHeld   = false;
                            animTick            = 0;

                            if (++shipIndex > 2) {
                                shipIndex = 0;
                            }
                        }

                        // Moves on to option select with the middle option highlighted.
                        if ((engine.fireHeld || engine.digitKeys[5]) && !inputLocked) {
                            engine.digitKeys[5]  = false;
                            engine.fireHeld = false;
                            menuSel               = 1;

                            screen++;
                        }

                        // The action key goes back to the main menu.
                        if (engine.actionHeld && !inputLocked) {
                            engine.actionHeld = false;
                            screen              = 0;
                        }
                    }

                    // Option select
                    if (screen == 6) {
                        // Previous option
                        if (engine.leftHeld || engine.digitKeys[2]) {
                            engine.digitKeys[2] = false;
                            engine.leftHeld    = false;

                            // Wraps within 0..2.
                            if (--menuSel < 0) {
                                menuSel = 2;
                            }
                        }

                        // Next option
                        if (engine.rightHeld || engine.digitKeys[8]) {
                            engine.digitKeys[8] = false;
                            engine.rightHeld   = false;

                            if (++menuSel > 2) {
                                menuSel = 0;
                            }
                        }

                        if (engine.fireHeld || engine.digitKeys[5]) {
                            engine.digitKeys[5]  = false;
                            engine.fireHeld = false;

                            // The map opens on the highest unlocked level, with that many plus one
                            // points shown as reached.
                            levelSelect                 = levelUnlocked[shipIndex];
                            levelCount  = levelSelect + 1;

                            screen++;
                        }

                        // Back to ship select.
                        if (engine.actionHeld) {
                            engine.actionHeld = false;
                            screen--;
                        }
                    }

                    // Level selection
                    if (screen == 7) {
                        // Previous level
                        if (engine.leftHeld || engine.digitKeys[2] || engine.upHeld || engine.digitKeys[4]) {
                            engine.digitKeys[2] = engine.digitKeys[4] = false;
                            engine.leftHeld    = engine.upHeld     = false;

                            // The blink is restarted only when there is more than one level to
                            // move between.
                            if (levelUnlocked[shipIndex] != 0) {
                                animTick = 0;
                            }

                            // Wraps to the highest unlocked level, so selection stays within
                            // 0..levelUnlocked[shipIndex].
                            if (--levelSelect < 0) {
                                levelSelect = levelUnlocked[shipIndex];
                            }
                        }

                        // Next level
                        if (engine.rightHeld || engine.digitKeys[8] || engine.downHeld || engine.digitKeys[6]) {
                            engine.digitKeys[8] = engine.digitKeys[6] = false;
                            engine.rightHeld   = engine.downHeld  = false;

                            if (levelUnlocked[shipIndex] != 0) {
                                animTick = 0;
                            }

                            if (++levelSelect > levelUnlocked[shipIndex]) {
                                levelSelect = 0;
                            }
                        }

                        if (engine.fireHeld || engine.digitKeys[5]) {
                            engine.digitKeys[5]  = false;
                            engine.fireHeld = false;
                            // Leaving the menu loop here, with subScreenActive set below, moves
                            // run() into the battle loop.
                            menuActive            = false;

                            // Resume mode
                            if (subResume) {
                                // subResume is only set after a scene has returned, so subScreen
                                // exists; player and state are kept and only the stage is
                                // reloaded.
                                subScreen.loadStage(levelSelect);
                            } else {
                                if (subScreen == null) {
                                    subScreen = new BattleScene(176, 208, this, scroller, engine);
                                }

                                // The player is set up from ship and option first, then the stage
                                // is loaded and state reset, and only then are tutorial mode and
                                // pause set.
                                subScreen.initPlayer(shipIndex, menuSel);
                                subScreen.loadStage(levelSelect);
                                subScreen.resetState();
                                subScreen.tutorialMode = tutorialPending;
                                subScreen.paused = false;
                            }

                            subScreenActive = true;
                        }

                        if (engine.actionHeld) {
                            engine.actionHeld = false;
                            screen--;
                        }
                    }

                    // High score state
                    if (screen == 20) {
                        if (engine.fireHeld || engine.digitKeys[5]) {
                            engine.digitKeys[5]  = false;
                            engine.fireHeld = false;

                            // Back to the main menu with the high score item highlighted.
                            screen = 1;
                        }
                    }

                    // Info pages
                    if (screen >= 21 && screen < 30) {
                        // Fire steps through pages 21 to 24; after the last it returns to the menu
                        // on item 3.
                        if (engine.fireHeld || engine.digitKeys[5]) {
                            engine.digitKeys[5]  = false;
                            engine.fireHeld = false;

                            if (++screen == 25) {
                                screen = 3;
                            }
                        }
                    }

                    // Name entry state
                    if (screen == 30 && dialog != null) {
                        // Blocks the menu loop while the dialog reports it is still active,
                        // repainting at the same 50 ms pace so its keyboard stays visible.
                        while (dialog.update()) {
                            repaint();
                            sleepMs(50);
                        }

                        // The score taken from the battle is stored with engine.text as the name
                        // and saved at once.
                        saveData.insertScore(score, engine.text);
                        saveData.saveRecords();

                        dialog = null;
                        System.gc();
                        // Clears key state so the key that ended entry does not act on the next
                        // screen.
                        engine.resetKeys();

                        // Without a pending ending the name entry goes to the high score table,
                        // otherwise to the ending scroller.
                        screen = endingPending ? 40 : 20;
                    }

                    // Puts the scroller's first line at the bottom edge; paint starts scrolling
                    // once the flag is cleared.
                    if (screen == 40 && endingPending) {
                        scrollY        = 208;
                        endingPending = false;
                    }

                    repaint();
                    sleepMs(50);
                }

                while (subScreenActive) {
                    if (subScreen != null) {
                        // A false return means the battle has ended, so the menu music is restored
                        // and the next screen is chosen.
                        if (!subScreen.update()) {
                            engine.pauseMusic();
                            engine.playTrack(0);
                            subResume  = subScreen.debugMode;

                            if (subResume) {
                                // On a debug return, resumeLevel becomes the map selection and the
                                // reached count is raised to include it, capped at 7 map points.
                                levelSelect = subScreen.resumeLevel;
                                if (levelSelect + 1 > levelCount) {
                                    levelCount = levelSelect + 1;

                                    if (levelCount > mapPoints.length) {
                                        levelCount = mapPoints.length;
                                    }
                                }

                                screen = 7;
                            } else {
                                endingPending = subScreen.finished;

                                // The tutorial marker is written once, the first time a game ends
                                // with tutorialMode off while the tutorial is still pending.
                                if (tutorialPending && !subScreen.tutorialMode) {
                                    saveData.setRawScore(4, 7734);
                                    saveData.saveRecords();
                                    tutorialPending = false;
                                }

                                score = subScreen.score;

                                // A qualifying score opens name entry on screen 30; otherwise the
                                // menu loop resumes on the scroller or the main menu.
                                if (saveData.isHighScore(score)) {
                                    dialog = new NameEntry(176, 208, 10, 45, 166, 150, 40, 160, engine, "", 3);
                                    screen = 30;
                                } else {
                                    screen = endingPending ? 40 : 0;
                                }
                            }

                            subScreenActive = false;
                            menuActive      = true;
                        }

                        // The action key quits from battle: both flags are cleared, so the loops
                        // end and run() reaches restartOrExit.
                        if (engine.actionHeld) {
                            subScreenActive = false;
                            running         = false;
                        }
                    }

                    repaint();
                    sleepMs(50);
                }

                // Reached when neither inner loop is active; normally running is false by then.
                repaint();
                sleepMs(50);
            }
        } catch (Exception e) {
            // Any exception ends the loop and is printed; restartOrExit still runs.
            System.out.println(new StringBuffer("Exception caught:").append(e).toString());
        }

        midlet.restartOrExit();
    }

    // Unlock the next level for the currently selected ship
    public final void setLevelProgress(int i) {
        // The argument is the level just cleared, so clearing level 2 with 1 unlocked stores 3.
        // Lower values never reduce progress, and the last map point caps it.
        if (++i > levelUnlocked[shipIndex] && i < mapPoints.length) {
            // One assignment updates the in-memory value and the save slot for the current ship,
            // so the two stay equal, and the records are written at once.
            saveData.setRawScore(shipIndex, levelUnlocked[shipIndex] = i);
            saveData.saveRecords();
        }
    }

    /**
     * Shows the loading bar at the given percentage for one frame. The flag stays set for 50 ms so
     * the asynchronous repaint can see it, then is cleared.
     */
    public final void showLoading(int percentage) {
        loadingActive      = true;
        loadingPercent			= percentage;

        repaint();
        sleepMs(50);

        loadingActive = false;
    }

    /**
     * An interruption just ends the sleep early; callers do not see it.
     */
    private static void sleepMs(int ms) {
        try {
            Thread.sleep(ms);
            return;
        } catch (InterruptedException ex) {
            return;
        }
    }
}
