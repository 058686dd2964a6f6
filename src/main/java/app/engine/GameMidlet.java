/*
 * A MIDlet base that drives one GameScreen at a time from a single maximum-priority thread,
 * started by the first showScreen call. Each pass updates and repaints the active screen's draw
 * region; once a screen goes inactive, its previous screen is shown, and when there is none the
 * MIDlet ends. startGame is the empty hook startApp calls, and the static frameDelay paces every
 * pass.
 */
package app.engine;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet implements Runnable 
{
	private Display display = Display.getDisplay(this);
	private Command exitCommand;
	private Thread gameThread;
	private GameScreen currentScreen;
	private static long frameDelay = -1L;
	public String appName;
	public boolean paused;
	protected void pauseApp() 
	{
		paused = true;
		notifyPaused();
	}
	private synchronized GameScreen popScreen(GameScreen screen) 
	{
		System.gc(); 
		return screen.getPrevious();
	}
	
	public static void setFrameDelay(long delay){
		frameDelay = delay;
	}
	
	public void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
	}
	protected void startApp() throws MIDletStateChangeException
	{
		paused = false;
		startGame();
	}
	protected void startGame() throws MIDletStateChangeException
	{
	}
	
	public void run() 
	{ 
		// Exceptions from a screen are swallowed so one failing frame does not stop the loop.
		while (gameThread!=null)
		{
			if (currentScreen!=null) {
				if (currentScreen.isActive()) {
					try{
						currentScreen.update();
						currentScreen.repaint(currentScreen.drawX,currentScreen.drawY,currentScreen.drawWidth,currentScreen.drawHeight);
					}catch(Exception e){}
				}else{
					try{
						GameScreen next = popScreen(currentScreen);
						if (next==null)
						{
							Display.getDisplay(this).setCurrent(null);
							notifyDestroyed();
						}
						else
						{
							showScreen(next);
						}
					}catch(Exception e){}
				}
			}
            try{
                // The default -1 only yields between passes; any other value sleeps that many
                // milliseconds.
                if (frameDelay==-1) {
                    Thread.yield();
                }else{
                    Thread.sleep(frameDelay);
                }
            }catch(Exception e){}
        }
    }
	public synchronized void showScreen(GameScreen screen) {
		try{
		screen.onShow();
		Display.getDisplay(this).setCurrent(screen);
		screen.setActive(true);
		currentScreen = screen;
		// The thread is created only once; later calls just swap currentScreen, which the loop
		// reads on its next pass.
		if (gameThread==null){
			gameThread = new Thread(this);
			gameThread.setPriority(Thread.MAX_PRIORITY);
			gameThread.start();
		}		
		}catch (Exception e){ 
		System.out.println (e.toString() + " in base.openScreen");    
		}
	}		
}
