/*
 * Wraps a Nokia Sound built from an OTA tone resource, a WAV resource, raw tone bytes or a
 * frequency and duration, with gain set to 128 in each case. Every call catches and discards
 * exceptions, so a sound that failed to load is silently skipped.
 */
package app.engine;

import com.nokia.mid.sound.Sound;

public class SoundPlayer
{
    private Sound sound;
    private byte[] data;
    private int dataLength;
	private int position;

	 public void stop() 
	{
		try{
		sound.stop();
		}catch(Exception e){}
	}
    public void release() 
	{   
		try{    
		if (sound==null)
		return;
		sound.stop(); 
		sound.release(); 
		// Nulling sound makes later stop or play calls fall into their catch blocks.
		sound = null;               
		}catch(Exception e){}
	}
	
    public SoundPlayer(String name)
    {
		try{
			String fileName = name + ".ota";
			byte[] lengthData = ResourceUtil.readResourceRange(fileName, 2, 0);
			// The .ota file begins with a big-endian 16-bit length; e.g. 0x01,0x20 means 288 tone
			// bytes read from offset 2.
			dataLength = (lengthData[1] & 0xFF) | ((lengthData[0] & 0xFF) << 8);
			data = ResourceUtil.readResourceRange(fileName, dataLength, 2);
			sound = new Sound(data, Sound.FORMAT_TONE);
			sound.setGain(128);
			position = 0;
			data = null;
			System.gc();
			}catch(Exception e){
		
		}
		
    }
	
	public SoundPlayer(String fileName,int type)
    {
		try{
			data = ResourceUtil.readResource(fileName);
			sound = new Sound(data, Sound.FORMAT_WAV);
			sound.init(data, Sound.FORMAT_WAV);
			sound.setGain(128);
			}catch(Exception e){	
		}
	}

    public SoundPlayer(byte[] soundData)
    {
		try{
			sound = new Sound(soundData, Sound.FORMAT_TONE);
			sound.setGain(128);
			position = 0;
			}catch(Exception e){
		}
    }

    public SoundPlayer(int freq, int duration)
    {
		try{
			sound = new Sound(freq, duration);
			sound.setGain(128);
			}catch(Exception e){
		
		}
    }

    public void playLoop()
    {
		try{
			sound.play(1);
			}catch(Exception e){
			
			}
    }

    public static void touch(int x, int y)
    {
    }

    public void playOnce()
    {
		try{
			sound.play(0);
			}catch(Exception e){
		
		}
    }
}
