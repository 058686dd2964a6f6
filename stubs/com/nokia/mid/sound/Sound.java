/*
 * Stand-in for the Nokia Sound API: the phone's speaker. There is none here, so play and stop
 * write one line to standard output naming the sound's format, data length and loop count.
 */
package com.nokia.mid.sound;

public class Sound
{
    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 5;

    private int format;
    private int length;

    public Sound(byte[] data, int type)
    {
        init(data, type);
    }

    public Sound(int freq, long duration)
    {
        format = FORMAT_TONE;
    }

    public void init(byte[] data, int type)
    {
        format = type;
        length = data.length;
    }

    public void setGain(int gain)
    {
    }

    public void play(int loop)
    {
        System.out.println("sound play: format " + format + ", " + length + " bytes, loop " + loop);
    }

    public void stop()
    {
        System.out.println("sound stop: format " + format + ", " + length + " bytes");
    }

    public void release()
    {
    }
}
