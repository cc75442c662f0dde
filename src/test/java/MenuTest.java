/*
 * Walks each main menu item from one shared start: moving between the five items, the sound toggle
 * and its saved slot, the high score table, the four instruction pages, and ship select with its
 * preview and back key.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest extends GameHarness {

    /**
     * The menu is entered once for the class, so every test leaves it on item 0, since JUnit does
     * not promise the order tests run in.
     */
    @BeforeClass
    public static void start() throws Exception {
        enterMainMenu();
    }

    @Test
    public void itemsMoveWithArrowsAndDigitsAndWrap() throws Exception {
        // DOWN and '8' move down, '2' and UP move up, and the items wrap between 4 and 0.
        press(DOWN);
        assertEquals(1, getInt(game, "screen"));
        press('8');
        assertEquals(2, getInt(game, "screen"));
        press('2', UP, UP);
        assertEquals(4, getInt(game, "screen"));
        press(DOWN);
        assertEquals(0, getInt(game, "screen"));
    }

    @Test
    public void soundIsFlippedAndSavedInSlot3() throws Exception {
        BitmapFont font = (BitmapFont) get(game, "engine");
        boolean before = font.audioEnabled;
        // Item 2 flips sound; slot 3 then reads 1 while sound is off and 0 while it is on.
        press(DOWN, DOWN, SELECT);
        assertEquals(!before, font.audioEnabled);
        // A new table reads the record store back, as the next start does.
        assertEquals(before ? 1 : 0, new HighScores().getRawScore(3));
        press(SELECT, UP, UP);
        assertEquals(before, font.audioEnabled);
        assertEquals(0, new HighScores().getRawScore(3));
    }

    @Test
    public void highScoreTableShowsTheStoreAndSelectGoesBack() throws Exception {
        press(DOWN, SELECT);
        assertEquals(20, getInt(game, "screen"));
        HighScores table = (HighScores) get(game, "saveData");
        // With the store in memory, the table shows its defaults.
        assertEquals("AAA", table.getName(7));
        assertEquals(1000, table.getScore(0));
        press('5');
        assertEquals(1, getInt(game, "screen"));
        press(UP);
    }

    @Test
    public void instructionsStepThroughFourPagesBackToTheMenu() throws Exception {
        press(UP, UP, SELECT);
        assertEquals(21, getInt(game, "screen"));
        press(SELECT, SELECT, SELECT);
        assertEquals(24, getInt(game, "screen"));
        press(SELECT);
        assertEquals(3, getInt(game, "screen"));
        press(DOWN, DOWN);
    }

    @Test
    public void shipSelectChangesShipAndTheRightSoftKeyGoesBack() throws Exception {
        press(SELECT);
        assertEquals(5, getInt(game, "screen"));
        // LEFT from ship 0 wraps to ship 2, then RIGHT and '6' each step one ship right.
        press(LEFT);
        assertEquals(2, getInt(game, "shipIndex"));
        press(RIGHT, '6');
        assertEquals(1, getInt(game, "shipIndex"));
        // The preview ship moves and fires.
        int x = getInt(game, "shipX");
        Thread.sleep(300);
        assertTrue(x != getInt(game, "shipX"));
        assertTrue(getInt(game, "projectileCount") > 0);
        press(SELECT);
        assertEquals(6, getInt(game, "screen"));
        // The right soft key goes back a screen each time, and '4' in between leaves ship 0
        // chosen.
        press(RIGHT_SOFT, '4', RIGHT_SOFT);
        assertEquals(0, getInt(game, "screen"));
        assertEquals(0, getInt(game, "shipIndex"));
    }
}
