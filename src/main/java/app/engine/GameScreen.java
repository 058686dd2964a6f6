/*
 * A full-screen Nokia canvas that GameMidlet drives through update, repaint of a 128x128 draw
 * region and the active flag, with previous naming the screen to return to once it deactivates. It
 * also keeps a small name-to-value store in two parallel Vectors.
 */
package app.engine;

import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends FullCanvas implements CommandListener 
{
    private GameScreen previous;
    private String name;
    private boolean active;
	private Vector values;
	private Vector keys;
	/**
	 * Subtraction binds before the shift, so centerX is (width - 128) / 2; e.g. a 176-wide canvas
	 * gives 24. Field initializers run after the canvas superclass is built, so getWidth is usable
	 * here.
	 */
	public int centerX = getWidth() - 128 >> 1, centerY = getHeight() - 128 >> 1, drawX, drawY, drawWidth, drawHeight;
    public boolean dirty;
    private static final Command exitCmd = new Command("Exit",Command.OK,0);
    private static final Command optionsCmd = new Command("Options",Command.ITEM,1);
    public void onHide() {
    }
	
	
    /**
     * Appends without replacing, so a repeated name leaves both entries; lookups scan every key
     * and return the last match.
     */
    public void putValue(String name,Object value) 
	{
        if (values==null){
            values = new Vector();
        }
        if (keys==null){
            keys = new Vector();
        }
        values.addElement(value);
        keys.addElement(name);
    } 

    public void putInt(String name,int value) 
	{
        if (values==null){
            values = new Vector();
        }
        if (keys==null){
            keys = new Vector();
        }
        values.addElement(new Integer(value));
        keys.addElement(name);
    } 

    /**
     * Marks this screen inactive after onHide; GameMidlet's loop then shows previous, or ends the
     * MIDlet if it is null.
     */
    public void leaveTo(GameScreen previous) 
	{   
        this.previous = previous;
        onHide();
        active = false;
    }

    public void deactivate() 
	{
        onHide();
        active = false;
    }
     
   public GameScreen(String name) 
	{
        // A canvas wider or taller than 128 pixels gets a centred 128-pixel draw region; otherwise
        // the region covers that whole dimension.
        if (getWidth()>128)
		{
            drawX = centerX;
            drawWidth = 128;
        }
		else
		{
            drawX = 0;
            drawWidth = getWidth();
        }
        if (getHeight()>128)
		{
            drawY = centerY;
            drawHeight = 128;
        }
		else
		{
            drawY = 0;
            drawHeight = getHeight();
        }
        this.name = name;
        active = true;
    }
      
    public GameScreen(String name,GameScreen previous) 
	{ 
        this(name);
        this.previous = previous;
    }
    
    public void paint(Graphics g) 
	{

    }

    
    public void setPrevious(GameScreen previous) 
	{
        this.previous = previous;
    }
    
    protected GameScreen getPrevious() 
	{
        return previous;
    }

	public Object getValue(String name)
		{
		if (values==null) {
            return null;
        }
		
        int id = -1;
        String current;
        for (int n = 0; n<keys.size(); n++) {
            current = (String) keys.elementAt(n);
            if (current.equals(name)) id = n;
        }
        if (id==-1) return null;
        return values.elementAt(id);
        }
		
    public void onShow() {
    }
		
	public void clearValues() {
        values = null;
        keys = null;
    }
		
     
    public void commandAction(Command cmd,Displayable d) 
	{
	
    }
	
    public String getName() 
	{
        return name;
    }
	
    public void update() 
	{
    }


	/**
	 * Returns 0 when nothing has been stored and -1 when the name is missing; the stored value
	 * must be an Integer.
	 */
	public int getInt(String name) {
        if (values==null)
            return 0;
			
        int id = -1;
        String current;
        for (int n = 0; n<keys.size(); n++) {
            current = (String) keys.elementAt(n);
            if (current.equals(name))
                id = n;
        }
        if (id==-1)
            return -1;
        return ((Integer) values.elementAt(id)).intValue();
    }
  
    protected void setActive(boolean active) {
        this.active = active;
    }
    
    protected boolean isActive() {
        return active;
    }
    
}
