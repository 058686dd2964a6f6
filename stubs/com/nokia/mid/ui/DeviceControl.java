/*
 * Stand-in for the Nokia UI API's DeviceControl: the phone's vibrator and lights.
 * There are none here, so each call writes one line naming its arguments to standard output.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
    public static void startVibra(int freq, long duration)
    {
        System.out.println("vibra on: freq " + freq + ", " + duration + " ms");
    }

    public static void stopVibra()
    {
        System.out.println("vibra off");
    }

    public static void setLights(int light, int level)
    {
        System.out.println("lights: light " + light + ", level " + level);
    }
}
