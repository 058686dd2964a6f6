/*
 * Runs one track of the game, driven by repaints: onShow loads the tile map, the sixteen board
 * frames, the palette, the score glyphs and the sounds, resets the player and only then sets
 * running. Each paint draws the map, player and score, then calls updateGame. updateGame advances
 * distance by speed times tickDelta, scrolls the map, and takes one of four branches: finished,
 * crashed, airborne or on the ground. The ground branch calls checkTile, which maps the tile under
 * the player through tileTypes. Key handlers set input flags that updateGame reads, and all player
 * state lives in the shared PlayerData.
 */
import javax.microedition.lcdui.Graphics;
import app.engine.DeviceFeedback;
import app.engine.GameImage;
import app.engine.PixelBuffer;
import app.engine.ResourceUtil;
import app.engine.SoundPlayer;

/*
 * CLASS FUNCTION:
 * Manages game, performing updates, and user input
 */
public class GameScreen extends app.engine.GameScreen {
    
    /** Jump arc heights, indexed by the player's jumpProgress (0-63) */
    static final byte[] jumpOffsets = new byte[] {
        0, 1, 3, 4, 6, 7, 9, 10, 12, 13, 15, 16, 18, 19, 20, 21,
        22, 24, 25, 26, 26, 27, 28, 29, 29, 30, 31, 31, 31, 32, 32, 32,
        32, 32, 32, 32, 31, 31, 31, 30, 29, 29, 28, 27, 26, 26, 25, 24,
        22, 21, 20, 19, 18, 16, 15, 13, 12, 10, 9, 7, 6, 4, 3, 1
    };

    /** Tile types: maps TileMap.getTileAt() result to interaction type */
    static final byte[] tileTypes = new byte[] {
        0, 0, 0, 3, 3, 3, 2, 0, 2, 0, 2, 0, 2, 2, 2, 2,
        0, 0, 1, 0, 4, 4, 1, 1, 1, 1, 2, 2, 2, 2, 0, 0,
        2, 2, 2, 4, 2, 0, 1, 1, 1, 1, 5, 5, 1, 3, 3, 3,
        2, 2, 2, 2, 2, 2, 1, 0, 1, 0, 5, 5, 4, 0, 4, 4
    };

    /** Screens to switch to (next track, idle, win, pause) */
    app.engine.GameScreen nextState;
    app.engine.GameScreen idleState;
    /**
     * updateGame leaves to winState once the incremented level exceeds 4, and to nextState
     * otherwise.
     */
    app.engine.GameScreen winState;
    /**
     * Entered from keyPressed on the star key or raw key code -7.
     */
    app.engine.GameScreen pauseState;

    /** Player animation frames cut from the two board sheets */
    PixelBuffer[] playerFrames;
    
    /** Sprite sheet from which individual frames extracted */
    PixelBuffer boardSheet;

    /** Reusable sprite buffer for all drawing (24×32) avoids repeated allocations */
    GameImage playerSprite;

    /** Score digit glyphs 0-9 from font strip */
    GameImage[] digitSprites;

    /** Score label cut from the number sheet */
    GameImage scoreLabel;

    /** Tile atlas source for TileMap */
    GameImage tileSheet;

    /** Source image containing all digits and score label */
    GameImage numberSheet;

    /** Sound for trick types 1 and 2 */
    SoundPlayer jumpSound;

    /** Sound for trick type 5 */
    SoundPlayer trickSound;

    /** Sound played while crashed */
    SoundPlayer crashSound;

    /** 16-entry palette for the boarder sprite */
    short[] paletteMap;

    /** Tile map engine drawing the track */
    TileMap engine;
    
    int unusedCounter;

    /**
     * Fetched in onShow from the "playerdata" value, so that value must be set before this screen
     * is shown.
     */
    PlayerData player;

    /** Input flags polled: 1=held, cleared on keyReleased */
    int leftPressed;
    int rightPressed;
    int upPressed;
    int downPressed;
    /**
     * updateGame clears upPressed, downPressed and firePressed itself when it starts a trick, so
     * one press starts at most one trick.
     */
    int firePressed;

    /** Frame counting: startTime at creation, frameCount increments per paint */
    long startTime;
    /**
     * Moved forward only when at least one 32 ms step has passed, so leftover milliseconds carry
     * into the next tickDelta.
     */
    long lastTickTime;


    /** Time since last tick in 32 ms steps (for frame-rate independent physics) */
    long tickDelta;

    /** Total paint() calls since start (used for FPS calculation) */
    long frameCount;

    /** System time in 32 ms steps, used for blinking */
    int animClock;

    /** Average frames per second since start */
    int fps;
    
    /** Loop index used while cutting sprites */
    int loopIndex;

    int unusedFlag;

    /** Canvas needs clear (larger than 128x128) */
    int needsClear;

    /** When false: paint() and keys ignored */
    boolean running;

    /** Frame time, set to 32 on start */
    long timeStep;

    /*
     * MEMBER FUNCTION: onHide
     * Stops the game and releases the tile map, images and sounds
     */
    public void onHide() {
        try {
            System.gc();
            // Cleared first so that paint and the key handlers stop using the engine and sounds
            // before they are nulled below.
            running = false;
            engine.clear();
            engine = null;
            System.gc();
            jumpSound.release();
            trickSound.release();
            crashSound.release();

            jumpSound = null;
            trickSound = null;
            crashSound = null;
            tileSheet = null;
            playerFrames = null;
            playerSprite = null;
            paletteMap = null;
            digitSprites = null;
            scoreLabel = null;
            System.gc();
        } catch (Exception e) {
            // An exception during release stops the remaining steps and is only printed.
            System.out.println("game closedown exception " + e.toString());
        }

    }

    public GameScreen() {
        super("game");
    }

    /*
     * MEMBER FUNCTION: paint
     * Draws the track, player and score, then advances the game
     */
    public void paint(Graphics g) {
        if (this.running) {
            try {
                // Counts 32 ms units; drawPlayer tests its low five bits, giving a 32-unit cycle
                // of about 1024 ms, split into two halves of about 512 ms.
                this.animClock = (int) (System.currentTimeMillis() >> 5);
                // Set in onShow when either side exceeds 128; the whole canvas is filled black
                // once, because later drawing is clipped to the game area.
                if (this.needsClear == 1) {
                    g.setClip(0, 0, this.getWidth(), this.getHeight());
                    g.setColor(0);
                    g.fillRect(0, 0, this.getWidth(), this.getHeight());
                    this.needsClear = 0;
                }

                g.setClip(super.drawX, super.drawY, super.drawWidth, super.drawHeight);
                this.engine.draw(g, super.centerX, super.centerY);
                this.drawPlayer(g);
                this.drawScore(g);
                // Runs after drawing, so each painted frame shows the state left by the previous
                // update.
                this.updateGame();
                ++this.frameCount;
            } catch (Exception e) {
                // An exception in drawing or updating skips the rest of this frame, including the
                // frameCount increment.
                System.out.println("Paint excp. " + e.toString());
            }
        }
     }

    /*
     * MEMBER FUNCTION: keyPressed
     * Checks player input for stages
     */
    public void keyPressed(int k) {
        if (this.running) {
            int act = this.getGameAction(k);
            // All five flags are cleared before the new one is set, so normally only the latest
            // key counts as held.
            this.upPressed = 0;
            this.downPressed = 0;
            this.leftPressed = 0;
            this.rightPressed = 0;
            this.firePressed = 0;
            if (act == LEFT) {
                this.leftPressed = 1;
            }

            if (act == RIGHT) {
                this.rightPressed = 1;
            }

            if (act == UP) {
                this.upPressed = 1;
            }

            if (act == DOWN) {
                this.downPressed = 1;
            }

            // Raw key code -6 also sets the fire flag.
            if (act == FIRE || k == -6) {
                this.firePressed = 1;
            }

            if (k == KEY_STAR || k == -7) {
                this.leaveTo(this.pauseState);
            }
        }

    }

    /*
     * MEMBER FUNCTION: resetPlayer
     * Reset player state to spawn and clear physics.
     */
    void resetPlayer() {
        // Trace: distance 128 scrolls the map to 128>>4 = 8 on the first update; baseOffset 64 is
        // replaced by 32 on the first ground update.
        this.player.distance = 128;
        this.player.baseY = 64;
        this.player.baseOffset = 64;
        this.player.screenX = 16;
        this.player.screenY = 16;
        this.player.animFrame = 0;
        this.player.speed = 0;
        this.player.crashed = 0;
        this.player.crashTimer = 0;
        this.player.jumping = 0;
        this.player.jumpProgress = 0;
        this.player.trickType = 0;
        this.player.trickTimer = 0;
        this.player.trickDuration = 0;
        this.player.stunTimer = 0;
        this.player.sliding = 0;
        // Needs engine, so this call is valid only after onShow has built the TileMap.
        this.engine.scrollTo(this.player.baseY, this.player.distance);
    }

    /*
     * MEMBER FUNCTION: drawScore
     * Renders score HUD digit by digit.
     */
    void drawScore(Graphics g) {
        // The label sits at x+6, and five 8-pixel digits follow at offsets 82, 90, 98, 106 and
        // 114.
        this.scoreLabel.draw(g, super.centerX + 6, super.centerY);
        int hundreds = 0;
        int tens = 0;
        int thousands = 0;
        int ones = 0;
        int tenThousands = 0;
        // Zero or negative scores draw as 00000. Trace: score 1234 gives 0,1,2,3,4, and 123456
        // shows only its low five digits, 23456.
        if (this.player.score > 0) {
            tenThousands = this.player.score / 10000 % 10;
            thousands = this.player.score / 1000 % 10;
            hundreds = this.player.score / 100 % 10;
            tens = this.player.score / 10 % 10;
            ones = this.player.score % 10;
        }

        int drawX = 82;
        this.digitSprites[tenThousands].draw(g, super.centerX + drawX, super.centerY);
        drawX += 8;
        this.digitSprites[thousands].draw(g, super.centerX + drawX, super.centerY);
        drawX += 8;
        this.digitSprites[hundreds].draw(g, super.centerX + drawX, super.centerY);
        drawX += 8;
        this.digitSprites[tens].draw(g, super.centerX + drawX, super.centerY);
        drawX += 8;
        this.digitSprites[ones].draw(g, super.centerX + drawX, super.centerY);
        drawX += 8;
    }

    /*
     * MEMBER FUNCTION: keyReleased
     * Resets player key presses for key up action.
     */
    public void keyReleased(int k) {
        if (this.running) {
            // Only the released action's flag is cleared; the other flags keep their values.
            int act = this.getGameAction(k);
            if (act == LEFT) {
                this.leftPressed = 0;
            }

            if (act == RIGHT) {
                this.rightPressed = 0;
            }

            if (act == UP) {
                this.upPressed = 0;
            }

            if (act == DOWN) {
                this.downPressed = 0;
            }

            if (act == FIRE) {
                this.firePressed = 0;
            }
        }

    }

    /*
     * MEMBER FUNCTION: onShow
     * Game initialization, loads map data, track imagery, icons and sounds.
     */
    public void onShow() {
        DeviceFeedback.setLights(0, 100);
        // Every later step reads boarder, level and the settings from this shared object.
        this.player = (PlayerData) this.getValue("playerdata");
        this.startTime = System.currentTimeMillis();

        try {
            System.gc();
            Runtime r = Runtime.getRuntime();
            System.out.println("Total free: " + r.freeMemory());
            System.out.println("tileimg");
            this.tileSheet = new GameImage("snowtile.mbp");
            System.out.println("tiles loaded, free: " + r.freeMemory());
            System.out.println("init engine");
            // The field is nulled and the collector run afterwards, so only the TileMap may still
            // hold the sheet while the sprites load.
            this.engine = new TileMap(this.tileSheet, null, 3);
            this.tileSheet = null;
            System.gc();
            System.out.println("Total free: " + r.freeMemory());
            System.out.println("boarder");
            // Frames 0-7 come from the first sheet and 8-15 from the second, each as 2 rows of
            // four 24x32 cells. Trace: frame 13 is cell 5 of the second sheet, that is row 1 and
            // column 1, at (24, 32).
            this.playerFrames = new PixelBuffer[16];
            this.loopIndex = 0;
            System.gc();
            // Boarders 0 and 2 share these sheets and differ only in palette. Any other value
            // leaves boardSheet null, so crop throws and the catch leaves running false.
            if (this.player.boarder == 0) {
                this.boardSheet = new PixelBuffer("board11.mbp");
            }

            if (this.player.boarder == 1) {
                this.boardSheet = new PixelBuffer("board21.mbp");
            }

            if (this.player.boarder == 2) {
                this.boardSheet = new PixelBuffer("board11.mbp");
            }

            System.gc();
            int row = 0;

            do {
                int col = 0;

                do {
                    this.playerFrames[this.loopIndex++] = this.boardSheet.crop(col * 24, row * 32, 24, 32);
                } while (++col < 4);
            } while (++row < 2);

            // Each sheet is dropped as soon as its frames are cut, so that both sheets are never
            // held at once.
            this.boardSheet = null;
            System.gc();
            System.out.println("Total free: " + r.freeMemory());
            if (this.player.boarder == 0) {
                this.boardSheet = new PixelBuffer("board12.mbp");
            }

            if (this.player.boarder == 1) {
                this.boardSheet = new PixelBuffer("board22.mbp");
            }

            if (this.player.boarder == 2) {
                this.boardSheet = new PixelBuffer("board12.mbp");
            }

            System.gc();
            int row2 = 0;

            do {
                int col2 = 0;

                do {
                    this.playerFrames[this.loopIndex++] = this.boardSheet.crop(col2 * 24, row2 * 32, 24, 32);
                } while (++col2 < 4);
            } while (++row2 < 2);

            this.boardSheet = null;
            System.gc();
            this.playerSprite = new GameImage(24, 32, true);
            if (this.player.boarder == 0) {
                this.paletteMap = ResourceUtil.loadPalette("boarder1.pal", 16);
            }

            if (this.player.boarder == 1) {
                this.paletteMap = ResourceUtil.loadPalette("boarder2.pal", 16);
            }

            if (this.player.boarder == 2) {
                this.paletteMap = ResourceUtil.loadPalette("boarder3.pal", 16);
            }

            System.out.println("Total free: " + r.freeMemory());
            System.out.println("load map");
            // Levels 0-4 select track1 to track5; any other value loads no map.
            if (this.player.level == 0) {
                this.engine.loadMap("track1.map");
            }

            if (this.player.level == 1) {
                this.engine.loadMap("track2.map");
            }

            if (this.player.level == 2) {
                this.engine.loadMap("track3.map");
            }

            if (this.player.level == 3) {
                this.engine.loadMap("track4.map");
            }

            if (this.player.level == 4) {
                this.engine.loadMap("track5.map");
            }

            System.gc();
            this.numberSheet = new GameImage("numbers.mbp");
            this.digitSprites = new GameImage[10];
            // The label is the 72x8 strip at x 0, and digit d is the 8x8 cell at x 72+8d, for
            // example 9 at x 144.
            this.scoreLabel = this.numberSheet.crop(0, 0, 72, 8);
            this.loopIndex = 0;

            while (this.loopIndex < 10) {
                this.digitSprites[this.loopIndex] = this.numberSheet.crop(72 + this.loopIndex * 8, 0, 8, 8);
                ++this.loopIndex;
            }

            this.numberSheet = null;
            System.gc();
            System.out.println("sounds");
            this.jumpSound = new SoundPlayer("trick1");
            this.trickSound = new SoundPlayer("trick2");
            this.crashSound = new SoundPlayer("crash");
            System.out.println("Total free: " + r.freeMemory());
            System.out.println("init");
            // Reset comes after the engine and map exist, because it calls scrollTo.
            this.resetPlayer();
            // Timing restarts after loading, so the fps average excludes load time.
            this.startTime = System.currentTimeMillis();
            this.lastTickTime = this.startTime;
            this.frameCount = 1L;
            this.tickDelta = 1L;
            this.timeStep = 32L;
            // A screen larger than 128 on either side gets a full clear on the first paint.
            if (this.getWidth() > 128 || this.getHeight() > 128) {
                this.needsClear = 1;
            }

            // Set last, so any exception during loading leaves paint and the key handlers inert.
            this.running = true;
        } catch (Exception e) {
            System.out.println("Start exception " + e.toString());
        }

    }

    /*
     * MEMBER FUNCTION: drawPlayer
     * Draw the player over the track; frames below 3 blink with their alternate.
     */
    void drawPlayer(Graphics g) {
        // Frames 0-2 show frames 4-6 during the first half of each animClock cycle, so the
        // steering poses blink.
        if (this.player.animFrame < 3 && (this.animClock & 31) < 16) {
            this.playerSprite.drawFrame(this.playerFrames[this.player.animFrame + 4], this.paletteMap);
            this.playerSprite.draw(g, super.centerX + this.player.screenX, super.centerY + this.player.screenY);
        } else {
            this.playerSprite.drawFrame(this.playerFrames[this.player.animFrame], this.paletteMap);
            this.playerSprite.draw(g, super.centerX + this.player.screenX, super.centerY + this.player.screenY);
        }

    }

    /*
     * MEMBER FUNCTION: updateGame
     * Controls all the player logic, and game advancement.
     */
    void updateGame() {
        long now = System.currentTimeMillis();
        long elapsed = now - this.startTime;
        // Subtraction binds before the shift. Trace: 70 ms gives 2; 20 ms gives 0 and leaves
        // lastTickTime unchanged, so those 20 ms still count next time.
        this.tickDelta = now - this.lastTickTime >> 5;
        if (this.tickDelta > 0L) {
            this.lastTickTime = now;
        }

        // If no millisecond has passed since startTime, the long division throws and paint's catch
        // skips the rest of this update.
        this.fps = (int) (this.frameCount * 1000L / elapsed);
        this.player.distance = (int) (this.player.distance + this.player.speed * this.tickDelta);
        // Both axes scroll by distance/16, so the track runs diagonally; the finish line at 29696
        // is scroll 1856.
        this.engine.scrollY = this.player.distance >> 4;
        this.engine.scrollX = this.engine.scrollY;
        // Past the finish, the player brakes by 4 per step; from 24 that is 24, 20 … 4, 0. At 0
        // the sprite drifts down-right 2 pixels per step until screenX passes 128.
        if (this.player.distance > 29696) {
            this.player.animFrame = 1;
            this.player.speed = (int) (this.player.speed - (this.tickDelta << 2));
            if (this.player.speed < 2) {
                this.player.speed = 0;
                this.player.screenX = (int) (this.player.screenX + (this.tickDelta << 1));
                this.player.screenY = (int) (this.player.screenY + (this.tickDelta << 1));
                if (this.player.screenX > 128) {
                    ++this.player.level;
                    if (this.player.level > 4) {
                        this.leaveTo(this.winState);
                        return;
                    }

                    this.leaveTo(this.nextState);
                }
            }
        } else if (this.player.crashed > 0) {
            // Distance still grows while the speed drops toward 0.
            this.player.speed = (int) (this.player.speed - (this.tickDelta << 2));
            if (this.player.speed < 2) {
                this.player.speed = 0;
            }

            // Trace at tickDelta 1: frame 14 for timer values 1-7 and frame 15 from 8. After 17
            // updates the timer passes 16, costing 20 points and skipping 512 distance, which is
            // 32 scroll units.
            this.player.crashTimer = (int) (this.player.crashTimer + this.tickDelta);
            if (this.player.crashTimer < 8) {
                this.player.animFrame = 14;
            } else {
                this.player.animFrame = 15;
            }

            if (this.player.crashTimer > 16) {
                this.player.score -= 20;
                if (this.player.score < 0) {
                    this.player.score = 0;
                }

                this.player.distance += 512;
                this.player.crashed = 0;
            }

            if (this.player.soundOn > 0) {
                // Called on every update while crashed, not only once per crash.
                this.crashSound.playLoop();
            }

            if (this.player.vibrationOn == 1) {
                DeviceFeedback.vibrateFor(100);
                return;
            }
        } else {
            // Accelerates by one unit per 32 ms step, up to 24, whenever the player is neither
            // crashed nor finished.
            this.player.speed = (int) (this.player.speed + this.tickDelta);
            if (this.player.speed > 24) {
                this.player.speed = 24;
            }

            if (this.player.jumping > 0) {
                if (this.player.trickType == 0) {
                    this.player.animFrame = 7;
                    if (this.downPressed == 1) {
                        this.player.trickType = 1;
                        this.player.trickTimer = 0;
                        this.player.trickDuration = 4;
                        this.downPressed = 0;
                        if (this.player.soundOn > 0) {
                            this.jumpSound.playLoop();
                        }
                    }

                    // The checks run in the order down, up, fire, so a later set flag overwrites
                    // the trick chosen by an earlier one.
                    if (this.upPressed == 1) {
                        this.player.trickType = 2;
                        this.player.trickTimer = 0;
                        this.player.trickDuration = 4;
                        this.upPressed = 0;
                        if (this.player.soundOn > 0) {
                            this.jumpSound.playLoop();
                        }
                    }

                    if (this.firePressed == 1) {
                        this.player.trickType = 5;
                        this.player.trickTimer = 0;
                        this.player.trickDuration = 15;
                        this.firePressed = 0;
                        if (this.player.soundOn > 0) {
                            this.trickSound.playLoop();
                        }
                    }
                } else {
                    if (this.player.trickType == 1) {
                        this.player.animFrame = 12;
                    }

                    if (this.player.trickType == 2) {
                        this.player.animFrame = 8;
                    }

                    if (this.player.trickType == 5) {
                        // trickTimer is at most 15 here, since larger values end the trick below;
                        // 0-3 gives frame 8, 4-7 frame 9, 8-11 frame 10 and 12-15 frame 11.
                        this.player.animFrame = 8 + (this.player.trickTimer >> 2);
                    }

                    this.player.trickTimer = (int) (this.player.trickTimer + this.tickDelta);
                    if (this.player.trickTimer > this.player.trickDuration) {
                        // A finished trick scores 16 times its type: 16 for type 1, 32 for type 2
                        // and 80 for type 5.
                        this.player.score += this.player.trickType << 4;
                        this.player.trickType = 0;
                    }
                }

                // The index stays within 0-63 because the jump ends as soon as jumpProgress
                // exceeds 63. At tickDelta 1 the arc takes 32 updates and peaks 32 pixels up.
                this.player.screenY = this.player.baseOffset - jumpOffsets[this.player.jumpProgress];
                this.player.jumpProgress = (int) (this.player.jumpProgress + (this.tickDelta << 1));
                if (this.player.jumpProgress > 63) {
                    // Landing with a trick still running causes a crash.
                    if (this.player.trickType > 0) {
                        this.player.crashed = 1;
                        this.player.crashTimer = 0;
                    }

                    this.player.jumping = 0;
                    this.player.trickType = 0;
                    return;
                }
            } else {
                // checkTile runs before screenY is refreshed, so the probe uses the previous
                // update's position.
                this.checkTile();
                this.player.screenY = this.player.baseOffset;
                if (this.player.stunTimer > 0) {
                    // While stunned the player sits 8 pixels higher, shows frame 13 and cannot
                    // steer.
                    this.player.baseOffset = 24;
                    this.player.animFrame = 13;
                    return;
                }

                this.player.baseOffset = 32;
                if (this.player.sliding > 0) {
                    this.player.animFrame = 3;
                    // Sliding pushes the player right with no 104 clamp and ignores input.
                    this.player.screenX = (int) (this.player.screenX + this.tickDelta);
                    return;
                }

                if (this.leftPressed == 1) {
                    this.player.animFrame = 0;
                    this.player.screenX = (int) (this.player.screenX - this.tickDelta);
                    if (this.player.screenX < 0) {
                        this.player.screenX = 0;
                    }
                }

                // If both flags are set, the two moves cancel and frame 2 wins.
                if (this.rightPressed == 1) {
                    this.player.animFrame = 2;
                    this.player.screenX = (int) (this.player.screenX + this.tickDelta);
                    if (this.player.screenX > 104) {
                        this.player.screenX = 104;
                    }
                }

                if (this.leftPressed == 0 && this.rightPressed == 0) {
                    this.player.animFrame = 1;
                }
            }
        }

    }

    /*
     * MEMBER FUNCTION: checkTile
     * Reacts to the type of the tile under the player.
     */
    void checkTile() {
        // Probes the point 8 pixels right and 20 down from the sprite's top-left. A tile value
        // outside 0-63 throws on the table lookup, and paint's catch handles it.
        int tileVal = this.engine.getTileAt(this.engine.scrollX + this.player.screenX + 8,
                this.engine.scrollY + this.player.screenY + 20);
        byte tile = tileTypes[tileVal];
        // While stunned, only tile types 4, 5 and 0 act; other types leave the timer as it is.
        if (this.player.stunTimer > 0) {
            if (tile == 4) {
                this.player.jumping = 1;
                this.player.jumpProgress = 0;
                this.player.stunTimer = 0;
            }

            if (tile == 5) {
                this.player.stunTimer = 1;
            }

            if (tile == 0) {
                this.player.stunTimer = (int) (this.player.stunTimer + this.tickDelta);
                // Trace at tickDelta 1: starting from 1, the timer passes 15 after 15 updates on
                // type 0 tiles.
                if (this.player.stunTimer > 15) {
                    this.player.stunTimer = 0;
                    return;
                }
            }
        } else {
            this.player.stunTimer = 0;
            // Both flags are cleared on every unstunned check, so a slide lasts only while the
            // player is over a type 3 tile.
            this.player.sliding = 0;
            if (tile == 1 && this.player.speed > 16) {
                this.player.speed = 16;
            }

            if (tile == 2) {
                // The crash branch takes effect from the next update, because the rest of the
                // ground branch still runs this time.
                this.player.crashed = 1;
                this.player.crashTimer = 0;
            }

            if (tile == 3) {
                this.player.sliding = 1;
            }

            if (tile == 4) {
                this.player.jumping = 1;
                this.player.jumpProgress = 0;
            }

            if (tile == 5) {
                // Snaps screenX down to a multiple of 16; for example, 37 becomes 32.
                this.player.screenX = this.player.screenX & 0xfff0;
                this.player.stunTimer = 1;
            }

        }
    }
}
