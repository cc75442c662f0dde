import static org.junit.Assert.*;

import org.junit.Test;

public class NameEntryTest extends GameHarness {

    @Test
    public void highScoreOpensTheNameEntryAndTheTableShowsTheName() throws Exception {
        enterMainMenu();
        BattleScene battle = startBattle(2);
        passTutorial(battle);
        battle.score = 5000;
        waitForScreen(30, 30000);

        // SELECT types the letter under the cursor, the right soft key deletes one.
        press(SELECT, RIGHT, SELECT);
        BitmapFont font = (BitmapFont) get(game, "engine");
        assertEquals("AB", font.text);
        press(RIGHT_SOFT);
        assertEquals("A", font.text);
        // UP wraps to the bottom row; the end field at columns 5 and 6 finishes.
        press(UP, RIGHT, RIGHT, RIGHT, RIGHT, SELECT);
        waitForScreen(20, 5000);
        HighScores table = (HighScores) get(game, "saveData");
        assertEquals("A", table.getName(7));
        assertEquals(battle.score, table.getScore(7));
        assertEquals(battle.score, new HighScores().getScore(7));
    }
}
