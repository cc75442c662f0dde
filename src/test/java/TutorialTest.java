import static org.junit.Assert.*;

import org.junit.Test;

public class TutorialTest extends GameHarness {

    @Test
    public void firstGameShowsTheTutorialOnceAndTheRightSoftKeyEndsTheMidlet() throws Exception {
        enterMainMenu();
        final BattleScene battle = startBattle(2);
        assertTrue(battle.tutorialMode);

        // Meanwhile the level neither scrolls nor spawns; each key press shows the next line.
        TileScroller scroller = (TileScroller) get(game, "scroller");
        int row = scroller.tileRow;
        int offset = scroller.offsetY;
        Thread.sleep(1000);
        assertEquals(row, scroller.tileRow);
        assertEquals(offset, scroller.offsetY);
        assertEquals(scroller.objectCount - 1, getInt(battle, "nextObject"));
        press(UP);
        assertEquals(1, getInt(battle, "tutorialLine"));
        press('8', SELECT);
        assertEquals(3, getInt(battle, "tutorialLine"));
        assertTrue(battle.tutorialMode);
        press(DOWN);
        assertFalse(battle.tutorialMode);
        assertFalse(battle.paused);

        // Once a game ends with the tutorial done, slot 4 holds 7734 and later games skip it.
        waitForBattle(false, 30000);
        assertEquals(7734, new HighScores().getRawScore(4));
        assertFalse(startBattle(1).tutorialMode);

        press(RIGHT_SOFT);
        waitForMidletEnd();
    }
}
