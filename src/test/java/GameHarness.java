/*
 * Lets each test class boot the game, reach the main menu, step through screens by key code and
 * wait on conditions, while get, getInt and set reach private fields of the canvas and the battle.
 * enterMainMenu must run first, since it sets the shared game field that the battle, screen and
 * reflection helpers read. Every wait polls every 20 ms and fails with an AssertionError naming
 * what it waited for.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts IronBreak in MicroEmulator's headless host, in this JVM, and drives it through the
 * current canvas's keyPressed and keyReleased, as a phone would.
 */
public abstract class GameHarness {

    /**
     * These negative codes are read as arrows, select and the right soft key; digits are passed as
     * their characters, so '5' is key code 53.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, RIGHT_SOFT = -7;

    static MainGameCanvas game;

    interface Condition {
        boolean holds() throws Exception;
    }

    static void startMidlet() throws Exception {
        // With the record store kept in memory, nothing saved outlives this JVM.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "IronBreak"});
        waitFor("the intro", new Condition() {
            public boolean holds() {
                return current() instanceof MenuCanvas;
            }
        }, 20000);
    }

    // Starts the MIDlet and waits out the intro, then a key leads to the main menu.
    static void enterMainMenu() throws Exception {
        startMidlet();
        Thread.sleep(2500);
        press(SELECT);
        waitFor("the main menu", new Condition() {
            public boolean holds() {
                return current() instanceof MainGameCanvas;
            }
        }, 5000);
        game = (MainGameCanvas) current();
    }

    // From main menu item 0: ship 0, the given option, the level the map opens on.
    static BattleScene startBattle(int option) throws Exception {
        // Two selects reach the option screen, where option 1 needs no key, UP picks 0 and DOWN
        // picks 2; two more selects pass through the map into the battle.
        press(SELECT, SELECT);
        if (option != 1) {
            press(option == 0 ? UP : DOWN);
        }
        press(SELECT, SELECT);
        waitForBattle(true, 5000);
        return (BattleScene) get(game, "subScreen");
    }

    static void waitForBattle(final boolean active, long millis) throws Exception {
        waitFor(active ? "a battle" : "the battle's end", new Condition() {
            public boolean holds() throws Exception {
                return get(game, "subScreenActive").equals(Boolean.valueOf(active));
            }
        }, millis);
    }

    static void passTutorial(final BattleScene battle) throws Exception {
        press(LEFT, RIGHT, LEFT, RIGHT);
        waitFor("the tutorial's end", new Condition() {
            public boolean holds() {
                return !battle.tutorialMode;
            }
        }, 2000);
    }

    // Stands the view on row 0 with every object spent and no enemy left, so the level is cleared.
    static void clearLevel(BattleScene battle) throws Exception {
        // While paused each battle step returns early, so none sees these fields half changed; the
        // 100 ms sleep outlasts a 50 ms step already running.
        battle.paused = true;
        Thread.sleep(100);
        ((TileScroller) get(game, "scroller")).setViewOrigin(0, 0);
        set(battle, "nextObject", -1);
        // This is the battle's own array, so zeroing it frees every enemy slot in place.
        int[] enemies = (int[]) get(battle, "enemyState");
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = 0;
        }
        battle.paused = false;
    }

    static void waitForMidletEnd() throws Exception {
        waitFor("the MIDlet's end", new Condition() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof IronBreak);
            }
        }, 5000);
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static void hold(int keyCode, int millis) throws Exception {
        // The canvas is taken once, so the release reaches the same screen as the press even if
        // the press changed the display.
        Displayable canvas = current();
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCode);
        Thread.sleep(millis);
        canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, keyCode);
        Thread.sleep(100);
    }

    static void press(int... keyCodes) throws Exception {
        for (int keyCode : keyCodes) {
            hold(keyCode, 150);
        }
    }

    static Object get(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses;
        // setAccessible opens private fields.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int getInt(Object owner, String name) throws Exception {
        return ((Integer) get(owner, name)).intValue();
    }

    static void set(Object owner, String name, int value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(owner, value);
    }

    static void waitForScreen(final int screen, long millis) throws Exception {
        waitFor("screen " + screen, new Condition() {
            public boolean holds() throws Exception {
                return getInt(game, "screen") == screen;
            }
        }, millis);
    }

    /**
     * The condition is checked before the clock, so one that already holds passes at once, and the
     * last check can come up to 20 ms late.
     */
    static void waitFor(String what, Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
