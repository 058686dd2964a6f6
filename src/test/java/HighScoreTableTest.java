/*
 * Tests the high-score table alone: ordering on insert, the entry threshold, the checksum, and a
 * save that loads back into a fresh table.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class HighScoreTableTest {

    static HighScoreTable table() {
        HighScoreTable table = new HighScoreTable();
        table.resetScores(5, 500, 100);
        return table;
    }

    @Test
    public void insertScorePushesLowerScoresDown() {
        HighScoreTable table = table();
        table.insertScore("alice", 350);
        table.insertScore("bobby", 300);
        // resetScores(5, 500, 100) gives 500 down to 100; 350 enters after 400, and 300 goes below
        // the existing 300, so ties keep the older entry higher.
        assertArrayEquals(new int[] {500, 400, 350, 300, 300}, table.scores);
        assertArrayEquals(new String[] {"karma", "karma", "alice", "karma", "bobby"}, table.names);
        // 300 equals the lowest score, so it does not enter.
        table.insertScore("carol", 300);
        assertEquals("bobby", table.names[4]);
    }

    @Test
    public void qualifiesOnlyAboveTheLowestScore() {
        HighScoreTable table = table();
        assertEquals(0, table.qualifies(100));
        assertEquals(1, table.qualifies(101));
    }

    @Test
    public void savedScoresLoadBack() {
        HighScoreTable table = table();
        table.insertScore("zelda", 1234567);
        table.saveScores("testscores");
        HighScoreTable loaded = new HighScoreTable();
        // Reset to zeros, so matching arrays can only come from the store.
        loaded.resetScores(5, 0, 0);
        loaded.loadScores("testscores");
        assertArrayEquals(table.names, loaded.names);
        assertArrayEquals(table.scores, loaded.scores);
    }

    @Test
    public void untouchedTableIsNotSaved() {
        table().saveScores("untouched");
        HighScoreTable loaded = new HighScoreTable();
        loaded.resetScores(5, 0, 0);
        loaded.loadScores("untouched");
        assertEquals(0, loaded.scores[0]);
    }

    /**
     * Since + binds tighter than <<, the expectation is (536530 + 2) << 3, plus 1: 4292257.
     */
    @Test
    public void checksumOfNameAndScore() {
        // chars of "karma" add to 524: divisor 536, 1337 % 536 = 265, 500 * 536 + 265 = 268265, low bits 1
        assertEquals((268265 * 2 + 2 << 3) + 1, table().computeChecksum("karma", 500));
    }
}
