/*
 * Clears level 0 with option 0 and checks that the menu returns, record store slot 0 reads 1, and
 * the map opens on level 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelTest extends GameHarness {

    @Test
    public void clearedLevelUnlocksTheNextAndTheMapOpensOnItAndWraps() throws Exception {
        enterMainMenu();
        BattleScene battle = startBattle(0);
        passTutorial(battle);
        clearLevel(battle);
        waitForScreen(0, 5000);
        assertFalse(battle.finished);
        assertEquals(1, new HighScores().getRawScore(0));

        press(SELECT, SELECT, SELECT);
        assertEquals(7, getInt(game, "screen"));
        assertEquals(1, getInt(game, "levelSelect"));
        press(DOWN);
        assertEquals(0, getInt(game, "levelSelect"));
        press('4');
        assertEquals(1, getInt(game, "levelSelect"));
        // With only levels 0 and 1 open, two steps up land back on level 1.
        press(UP, UP);
        assertEquals(1, getInt(game, "levelSelect"));
    }
}
