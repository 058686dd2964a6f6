/*
 * Drives the running game through HostRunner's keys, with the tests sharing one MIDlet and its
 * state: each waits for the menu, moves the selection with DOWN until the wanted item is chosen,
 * presses FIRE, follows the screens that startGame wired and returns to the menu. Settings, levels
 * and high scores carry from test to test, so the name order matters, and the exit, which ends the
 * MIDlet, sorts last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * The game as the host runs it, driven by keys. Each test starts and ends at the menu;
 * by name order the exit comes last.
 */
@RunWith(HostRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SnowboardMidletTest {

    /** Waits for the menu: the splash leads to it by itself */
    static MenuScreen menu() {
        // Polls for up to 400 times 50 ms, 20 seconds, then gives the menu 200 ms to settle; the
        // cast fails if another screen is still showing.
        for (int i = 0; i < 400 && !(HostRunner.current() instanceof MenuScreen); i++) {
            HostRunner.pause(50);
        }
        HostRunner.pause(200);
        return (MenuScreen) HostRunner.current();
    }

    static void choose(MenuScreen menu, int item) {
        // DOWN wraps past the last item, so the loop reaches any item; it reads selected, which
        // keyPressed updates, and each press waits 100 ms.
        while (menu.selected != item) {
            HostRunner.press(Canvas.DOWN);
        }
        HostRunner.press(Canvas.FIRE);
    }

    /** Chooses Play and waits for the game to run */
    static GameScreen play() {
        MenuScreen menu = menu();
        choose(menu, 0);
        // The game screen startGame handed the menu.
        GameScreen game = (GameScreen) menu.gameScreen;
        HostRunner.waitFor(game);
        return game;
    }

    /** Sends the player past the end of the track (again, should the game's own step overwrite it) */
    static void finishTrack(GameScreen game) {
        for (int i = 0; i < 3; i++) {
            // Written three times 50 ms apart so the value stands even if an update overwrites it.
            game.player.distance = 29697;
            HostRunner.pause(50);
        }
    }

    @Test
    public void startShowsTheMenu() {
        assertTrue(menu() != null);
    }

    @Test
    public void settingsChangeInPlace() {
        MenuScreen menu = menu();
        PlayerData player = menu.playerData;
        // Boarder cycles modulo 3: 0 to 1 here, then two FIREs give 2 and back to 0.
        choose(menu, 1);
        assertEquals(1, player.boarder);
        HostRunner.press(Canvas.FIRE);
        HostRunner.press(Canvas.FIRE);
        assertEquals(0, player.boarder);
        choose(menu, 2);
        // startGame sets sound and vibration on, so one FIRE turns each off and the next on again.
        assertEquals(0, player.soundOn);
        HostRunner.press(Canvas.FIRE);
        assertEquals(1, player.soundOn);
        choose(menu, 3);
        assertEquals(0, player.vibrationOn);
        HostRunner.press(Canvas.FIRE);
        assertEquals(1, player.vibrationOn);
        assertTrue(HostRunner.current() == menu);
    }

    @Test
    public void instructionsPageOnAndEnd() {
        MenuScreen menu = menu();
        choose(menu, 4);
        TextScreen help = (TextScreen) menu.helpScreen;
        HostRunner.waitFor(help);
        assertEquals(4, help.screenMode);
        assertEquals(2, help.pageCount);
        // With two pages, the first FIRE turns the page and keeps the screen.
        HostRunner.press(Canvas.FIRE);
        assertEquals(1, help.keyPressCount);
        assertTrue(HostRunner.current() == help);
        HostRunner.press(Canvas.FIRE);
        HostRunner.waitFor(menu);
    }

    @Test
    public void highScoresShowAndReturn() {
        MenuScreen menu = menu();
        choose(menu, 5);
        HostRunner.waitFor(menu.scoreScreen);
        assertEquals(2, ((TextScreen) menu.scoreScreen).screenMode);
        HostRunner.press(Canvas.FIRE);
        HostRunner.waitFor(menu);
    }

    @Test
    public void creditsRollUntilFire() {
        MenuScreen menu = menu();
        choose(menu, 6);
        HostRunner.waitFor(menu.creditScreen);
        // The credits are still rolling when first seen.
        assertTrue(((TextScreen) menu.creditScreen).animIndex < 63);
        HostRunner.press(Canvas.FIRE);
        HostRunner.waitFor(menu);
    }

    @Test
    public void quitInAGameGoesToGameOverThenMenu() {
        GameScreen game = play();
        assertTrue(game.running);
        // Key code 42 makes the game show pauseState, the game-over screen in mode 3 (its
        // menuScreen is the menu).
        HostRunner.pressKey(42);
        HostRunner.waitFor(game.pauseState);
        assertEquals(3, ((TextScreen) game.pauseState).screenMode);
        HostRunner.press(Canvas.FIRE);
        menu();
    }

    @Test
    public void submitScoreReachesTheServerOrSaysItFailed() throws Exception {
        MenuScreen menu = menu();
        // Binding port 0 yields a free port number; closing it leaves nothing listening there, so
        // the first submit fails.
        ServerSocket free = new ServerSocket(0);
        String port = "" + free.getLocalPort();
        free.close();
        menu.scoreUrl = "http://127.0.0.1:" + port;
        choose(menu, 7);
        HostRunner.waitFor(menu.failedScreen);
        HostRunner.press(Canvas.FIRE);
        menu();
        Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "stubs/ScoreServer.java", port).redirectErrorStream(true).start();
        try {
            BufferedReader printed = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // Reading the server's first line waits until it has started before the second submit.
            printed.readLine();
            choose(menu, 7);
            HostRunner.waitFor(menu.sentScreen);
            // The server's next printed line must carry the name at the head of the table.
            assertTrue(printed.readLine().endsWith("name " + menu.highScores.names[0]));
        } finally {
            server.destroy();
        }
        HostRunner.press(Canvas.FIRE);
        menu();
    }

    @Test
    public void trackEndLeadsToTheNextTrack() {
        GameScreen game = play();
        finishTrack(game);
        HostRunner.waitFor(game.nextState);
        // The first track's end raises the level from 0 to 1.
        assertEquals(1, game.player.level);
        HostRunner.press(Canvas.FIRE);
        HostRunner.waitFor(game);
        assertTrue(game.running);
        HostRunner.pressKey(42);
        HostRunner.waitFor(game.pauseState);
        HostRunner.press(Canvas.FIRE);
        menu();
    }

    @Test
    public void trackFiveEndLeadsToTheWinScreen() {
        GameScreen game = play();
        game.player.level = 4;
        finishTrack(game);
        HostRunner.waitFor(game.winState);
        // Ending track five, level 4 to 5, shows the win screen, which leads to game over.
        assertEquals(5, game.player.level);
        HostRunner.press(Canvas.FIRE);
        HostRunner.waitFor(game.pauseState);
        HostRunner.press(Canvas.FIRE);
        menu();
    }

    @Test
    public void typedNameStandsInTheHighScoresAndTheRecordStore() {
        TextScreen list = (TextScreen) menu().scoreScreen;
        GameScreen game = play();
        // With starting scores of 500 down by 100, 250 ranks fourth, at index 3.
        game.player.score = 250;
        HostRunner.pressKey(42);
        TextScreen gameOver = (TextScreen) game.pauseState;
        HostRunner.waitFor(gameOver);
        HostRunner.press(Canvas.FIRE);
        HostRunner.waitFor(gameOver.highScoreScreen);
        // Each letter one up from the one offered ("abcde"), then on to the next
        for (int i = 0; i < 5; i++) {
            HostRunner.press(Canvas.UP);
            HostRunner.press(Canvas.FIRE);
        }
        HostRunner.waitFor(list);
        assertEquals("bcdef", list.highScores.names[3]);
        assertEquals(250, list.highScores.scores[3]);
        HostRunner.press(Canvas.FIRE);
        menu();
        // A fresh table reset to zeros shows that the entry reached the record store.
        HighScoreTable stored = new HighScoreTable();
        stored.resetScores(5, 0, 0);
        stored.loadScores(SnowboardMidlet.scoreStore);
        assertEquals("bcdef", stored.names[3]);
        assertEquals(250, stored.scores[3]);
    }

    @Test
    public void whenExitIsChosenTheMidletEnds() {
        MenuScreen menu = menu();
        choose(menu, 8);
        HostRunner.pause(1000);
        // After a second the menu is no longer the screen on show.
        assertNotSame(menu, HostRunner.current());
    }
}
