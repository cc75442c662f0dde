/*
 * Enters a key sequence on the map to start a debug battle, clears level 0, then checks the run
 * comes back to the map on level 1 and resumes keeping its score.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CheatTest extends GameHarness {

    @Test
    public void codeOnTheMapReturnsAClearedLevelToTheMapAndTheRunResumes() throws Exception {
        enterMainMenu();
        press(SELECT, SELECT, SELECT);
        assertEquals(7, getInt(game, "screen"));
        press('2', '4', '8', '6', '6', '8', '4', '2', '5');
        waitForBattle(true, 5000);
        BattleScene battle = (BattleScene) get(game, "subScreen");
        assertTrue(battle.debugMode);
        passTutorial(battle);
        battle.score = 500;
        clearLevel(battle);

        // In debug mode a cleared level below 6 ends the battle with resumeLevel set one higher.
        waitForBattle(false, 5000);
        assertEquals(7, getInt(game, "screen"));
        assertEquals(1, battle.resumeLevel);
        assertEquals(1, getInt(game, "levelSelect"));
        press(SELECT);
        waitForBattle(true, 5000);
        assertEquals(500, battle.score);
        assertEquals(57, ((TileScroller) get(game, "scroller")).objectCount);
        assertTrue(battle.debugMode);
    }
}
