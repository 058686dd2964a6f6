import javax.microedition.midlet.MIDletStateChangeException;

import app.engine.GameMidlet;

/*
 * CLASS FUNCTION:
 * Starts the game: loads the text and the high scores, creates and wires the screens, shows the splash
 */
public class SnowboardMidlet extends GameMidlet {

    /** Record store holding the high scores */
    static final String scoreStore = "snowscores";

    /** Background of the screens that colour their own (instructions, name entry) */
    static final int screenColor = 0x102878;

    PlayerData playerData;
    HighScoreTable highScores;

    protected void startGame() throws MIDletStateChangeException {
        this.playerData = new PlayerData();
        // The texts must be loaded before texts[6] and texts[7] are read below.
        this.playerData.loadText("text.dat");
        this.playerData.soundOn = 1;
        this.playerData.vibrationOn = 1;
        this.highScores = new HighScoreTable();
        // Five default entries, 500 down to 100 in steps of 100. They must be set first, because
        // loadScores keeps them when the store holds nothing.
        this.highScores.resetScores(5, 500, 100);
        this.highScores.loadScores(scoreStore);

        MenuScreen menu = new MenuScreen();
        TextScreen splash = this.textScreen(7, "splash.mbp", menu);
        splash.musicFile = "tune";

        TextScreen scoreList = this.textScreen(2, "screen.mbp", menu);
        scoreList.storeName = scoreStore;
        TextScreen nameEntry = this.textScreen(6, "screen.mbp", scoreList);
        nameEntry.nameLength = 5;
        nameEntry.messageText = "Your name";
        // No previous screen: it goes on to menuScreen, or to nameEntry for a score that enters
        // the table.
        TextScreen gameOver = this.textScreen(3, "screen.mbp", null);
        gameOver.menuScreen = menu;
        gameOver.highScoreScreen = nameEntry;

        GameScreen game = new GameScreen();
        game.putValue("playerdata", this.playerData);
        // A finished track returns to the game. The last track's winState goes to gameOver, and so
        // does the quit key through pauseState.
        TextScreen nextTrack = this.textScreen(1, "screen.mbp", game);
        nextTrack.endingType = 2;
        game.nextState = nextTrack;
        game.winState = this.textScreen(1, "screen.mbp", gameOver);
        game.pauseState = gameOver;

        menu.putValue("playerdata", this.playerData);
        menu.putValue("highscores", this.highScores);
        menu.gameScreen = game;
        // No image file: this screen draws on screenColor.
        menu.helpScreen = this.textScreen(4, null, menu);
        menu.scoreScreen = scoreList;
        menu.creditScreen = this.textScreen(5, "screen.mbp", menu);
        // Null when the JAD has no Score-URL.
        menu.scoreUrl = this.getAppProperty("Score-URL");
        TextScreen sent = this.textScreen(0, "screen.mbp", menu);
        sent.messageText = this.playerData.texts[6];
        menu.sentScreen = sent;
        TextScreen failed = this.textScreen(0, "screen.mbp", menu);
        failed.messageText = this.playerData.texts[7];
        menu.failedScreen = failed;

        this.showScreen(splash);
    }

    /*
     * MEMBER FUNCTION: textScreen
     * A text screen in the given mode, drawn on imageFile, that goes to next when it is left
     */
    TextScreen textScreen(int mode, String imageFile, app.engine.GameScreen next) {
        TextScreen screen = new TextScreen();
        screen.screenMode = mode;
        screen.imageFile = imageFile;
        screen.backgroundColor = screenColor;
        // next is stored as the screen's previous one, the screen it leaves to.
        screen.setPrevious(next);
        screen.putValue("playerdata", this.playerData);
        screen.putValue("highscores", this.highScores);
        return screen;
    }
}
