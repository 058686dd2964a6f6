/*
 * Tests the game's rules one call at a time: ride builds a game whose whole track is a single
 * tile, so each rule can be set off directly through checkTile, or over several updateGame steps
 * driven by step, and the test then reads the player's fields.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameImage;

/** The rules of the game: tiles under the player, tricks, crashes. */
@RunWith(HostRunner.class)
public class GameScreenTest {

    static GameImage sheet;

    /** A game on a track made of one tile, the player riding at full speed */
    static GameScreen ride(int tile) {
        // The sheet is decoded once and shared by every game these tests build.
        if (sheet == null) {
            sheet = new GameImage("snowtile.mbp");
        }
        GameScreen game = new GameScreen();
        // A 1x1 map wraps in both directions, so getTileAt returns this tile under any pixel;
        // shift 3 cuts the sheet into 8 tiles a row.
        game.engine = new TileMap(sheet, new byte[] {1, 1, (byte) tile}, 3);
        game.player = new PlayerData();
        game.player.screenX = 21;
        game.player.speed = 24;
        game.startTime = System.currentTimeMillis() - 1000;
        return game;
    }

    /** One 32 ms step of the game */
    static void step(GameScreen game) {
        game.lastTickTime = System.currentTimeMillis() - 40;
        game.updateGame();
    }

    @Test
    public void eachTileTypeHasItsRule() {
        // From the speed of 24 set in ride, tile 18 slows the player to 16; tile 42 sets stunTimer
        // and moves screenX from 21 to 16.
        GameScreen game = ride(18);
        game.checkTile();
        assertEquals(16, game.player.speed);
        game = ride(6);
        game.checkTile();
        assertEquals(1, game.player.crashed);
        game = ride(3);
        game.checkTile();
        assertEquals(1, game.player.sliding);
        game = ride(20);
        game.checkTile();
        assertEquals(1, game.player.jumping);
        game = ride(42);
        game.checkTile();
        assertEquals(1, game.player.stunTimer);
        assertEquals(16, game.player.screenX);
    }

    @Test
    public void stunEndsOnSnowAndJumpsOffARamp() {
        GameScreen game = ride(0);
        game.player.stunTimer = 15;
        game.tickDelta = 1;
        game.checkTile();
        assertEquals(0, game.player.stunTimer);
        // A stunned player on tile 62 leaves the stun and starts a jump in the same check.
        game = ride(62);
        game.player.stunTimer = 3;
        game.checkTile();
        assertEquals(1, game.player.jumping);
        assertEquals(0, game.player.stunTimer);
    }

    @Test
    public void trickFinishedInTheAirScores() {
        GameScreen game = ride(0);
        game.player.jumping = 1;
        game.downPressed = 1;
        step(game);
        assertEquals(1, game.player.trickType);
        for (int i = 0; i < 6; i++) {
            step(game);
        }
        assertEquals(0, game.player.trickType);
        assertEquals(16, game.player.score);
        assertEquals(0, game.player.crashed);
    }

    @Test
    public void trickUnfinishedOnLandingCrashes() {
        GameScreen game = ride(0);
        game.player.jumping = 1;
        // Starting late in the jump, the player lands within the six steps with the FIRE trick
        // still under way.
        game.player.jumpProgress = 56;
        game.player.crashTimer = 17; // left over from a crash earlier in the run
        game.firePressed = 1;
        for (int i = 0; i < 6; i++) {
            step(game);
        }
        assertEquals(0, game.player.jumping);
        assertEquals(1, game.player.crashed);
        assertEquals(0, game.player.score);
    }

    @Test
    public void crashCostsTwentyPointsAndMovesThePlayerOn() {
        GameScreen game = ride(0);
        game.player.crashed = 1;
        game.player.crashTimer = 17;
        game.player.score = 50;
        game.player.distance = 1000;
        game.player.speed = 0;
        // speed 0 rules out riding, so the 512 added to distance, 1000 to 1512, comes from ending
        // the crash, as do the 20 points taken, 50 to 30.
        step(game);
        assertEquals(0, game.player.crashed);
        assertEquals(30, game.player.score);
        assertEquals(1512, game.player.distance);
    }
}
