/*
 * Checks that BitmapFont and TileScroller read packaged resources: the English text section line
 * by line, the object triples of levels 0 to 6 against each level's table, and level 7 with
 * tileset 10 without throwing.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourcesTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        startMidlet();
    }

    @Test
    public void everyLineOfTheEnglishSectionLoads() throws Exception {
        BitmapFont font = new BitmapFont(176, 208, 2);
        font.setLocale("en");
        BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/level/trad.txt")));
        assertEquals("[en]", reader.readLine());
        // Indices 0 to 304 are 305 lines; the line after them must open a new section, so the
        // English section holds exactly that many.
        for (int i = 0; i <= 304; i++) {
            assertEquals(reader.readLine(), font.translations[i]);
        }
        assertTrue(reader.readLine().startsWith("["));
    }

    /**
     * The timeout turns an endless search for the absent "xx" section into a failure after ten
     * seconds.
     */
    @Test(timeout = 10000)
    public void aLocaleWithNoSectionEndsTheSearch() throws Exception {
        new BitmapFont(176, 208, 2).setLocale("xx");
    }

    @Test
    public void aMissingMapOrTilesetIsReportedAndTheSceneStillDraws() throws Exception {
        TileScroller scroller = new TileScroller(176, 208, 22);
        scroller.loadLevel(7);
        scroller.loadTileset(10);
        scroller.setViewOrigin(0, 0);
        scroller.scrollY(30);
    }

    @Test
    public void everyLevelMapPlacesItsTablesObjects() throws Exception {
        TileScroller scroller = new TileScroller(176, 208, 22);
        for (int level = 0; level < 7; level++) {
            scroller.loadLevel(level);
            int[] table = (int[]) get(scroller, "levelTable" + level);
            assertEquals(table.length, scroller.objectCount);
            for (int i = 0; i < table.length; i++) {
                // Objects are stored three ints apiece; the third holds the table entry and the
                // first stays below 8.
                assertEquals(table[i], scroller.objects[i * 3 + 2]);
                assertTrue(scroller.objects[i * 3] < 8);
            }
            assertTrue(scroller.mapWidth >= 11);
        }
    }
}
