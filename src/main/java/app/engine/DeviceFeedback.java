/*
 * Static wrappers over the Nokia DeviceControl vibration and backlight calls, each swallowing any
 * exception so a failing call leaves the caller unaffected.
 */
package app.engine;

import com.nokia.mid.ui.DeviceControl;

public class DeviceFeedback
{
    public static void vibrate()
    {
		try{
			// Runs for 100000 ms, so stopVibrate is what ends it.
			DeviceControl.startVibra(50, 100000);
			}catch(Exception e){}
		}
    public static void stopVibrate()
    {
		try{
			DeviceControl.stopVibra();
			}catch(Exception e){}
		}
	
    public static void vibrateFor(int milliseconds)
    {
		try{
			DeviceControl.startVibra(50, milliseconds);
			}catch(Exception e){}
		}

    public static void setLights(int light, int level)
    {
		try{
			DeviceControl.setLights(light, level);
			}catch(Exception e){}
		} 
	
}
