import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class inside MicroEmulator, headless: the host starts the game's MIDlet once, and each
 * test class is loaded by the MIDlet's class loader, so that it reaches the game's classes and
 * resources as the game does. Also the player's hands: keys, and waiting for a screen.
 */
public class HostRunner extends BlockJUnit4ClassRunner {

    static MIDletClassLoader midletLoader;

    public HostRunner(Class<?> testClass) throws Exception {
        // The test class is loaded again through the MIDlet's loader, so the game classes it names
        // are the ones the running MIDlet uses.
        super(start().loadClass(testClass.getName()));
    }

    /**
     * Synchronized with the null check, so the emulator starts once per JVM however many test
     * classes ask.
     */
    static synchronized ClassLoader start() {
        if (midletLoader == null) {
            Headless.main(new String[] {"--quiet", "--appclasspath", "target/test-classes",
                "--propertiesjad", "src/main/jad/snowboard.jad", "SnowboardMidlet"});
            // Read after main returns, from the loader that main set up.
            midletLoader = (MIDletClassLoader) MIDletResourceLoader.classLoader;
            // Classes the tests share with the runner, which the MIDlet's class loader would copy
            String[] shared = {"HostRunner", "org.junit.Test", "org.junit.Assert", "org.junit.runner.RunWith",
                "org.junit.FixMethodOrder", "org.junit.runners.MethodSorters"};
            // Annotation and assert classes loaded twice would be distinct classes, and JUnit
            // would find no @Test on the copies.
            for (int i = 0; i < shared.length; i++) {
                midletLoader.disableClassPreporcessing(shared[i]);
            }
        }
        return midletLoader;
    }

    /** The screen on show */
    public static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Presses and releases the key of a game action (Canvas.UP, FIRE...) */
    public static void press(int gameAction) {
        // The screen on show must be a Canvas, or the cast throws.
        pressKey(((Canvas) current()).getKeyCode(gameAction));
    }

    /** Presses and releases a key code, and lets the screen take it */
    public static void pressKey(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        // Gives the screen 100 ms to handle the key before the caller looks.
        pause(100);
    }

    /** Waits until the screen is on show; fails after 20 seconds */
    public static void waitFor(Displayable screen) {
        // 400 waits of 50 ms make the 20 seconds.
        for (int i = 0; i < 400 && current() != screen; i++) {
            pause(50);
        }
        if (current() != screen) {
            throw new AssertionError("not shown: " + screen + ", showing " + current());
        }
        // A further 200 ms after it shows, before the caller acts on it.
        pause(200);
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so the helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
