/*
 * Stand-in for the Nokia UI API's FullCanvas (no registry serves the Nokia API):
 * a Canvas that takes the whole screen, its soft keys arriving as key codes -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
