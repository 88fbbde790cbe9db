/*
 * Loads a configured number of sound clips into a shared static array when the class is first used
 * and plays them by index. Each clip's file name comes from an "Audio.Clip" attribute numbered by
 * its index. A clip that cannot be found stays null and is silently skipped by play.
 */
package support;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;

import shared.SystemUtil;

public class Audio {

  private static String KEY_AUDIOCOUNT = "Audio.Count";
  private static String KEY_AUDIOCLIPPREFIX = "Audio.Clip";
  private static String EMPTY = "";
  private static int clipCount = Integer.parseInt((String) SystemDataBean.getAttribute(KEY_AUDIOCOUNT));
  public static AudioClip[] audioClips = new AudioClip[clipCount];

  // clip indexes
  public static int GREETING = 0;
  public static int MSGRCD = 1;
  public static int MSGSENT = 2;
  public static int NEWSESSION = 3;

  static Logger logger = Logger.getLogger(Audio.class);

  static {
    // Clips are loaded at class load, so the first access to any member reads every clip file.
    for (int i = 0; i < clipCount; i++)
      audioClips[i] = loadFile((String) SystemDataBean.getAttribute(KEY_AUDIOCLIPPREFIX + i));
  }

  public static void reload() {
    // A new array is built, but clipCount keeps the value read at class load, so a changed count
    // attribute is not picked up.
    audioClips = new AudioClip[clipCount];
    for (int i = 0; i < clipCount; i++)
      audioClips[i] = loadFile((String) SystemDataBean.getAttribute(KEY_AUDIOCLIPPREFIX + i));
  }

  public static AudioClip loadFile(String fileName) {
    AudioClip clip = null;
    // The resolved URL is tried first; a plain file path is the fallback, and null is returned if
    // neither yields a file.
    URL clipURL = SystemUtil.getFileURL(fileName);

    if (clipURL == null) {
      File file = new File(fileName);
      if (file.exists() && file.isFile()) {
        try {
          clipURL = file.toURI().toURL();
        } catch (IOException e) {
          System.out.println("Audio: IOException:" + e.getMessage());
        }
        clip = Applet.newAudioClip(clipURL);
      }
    } else {
      clip = Applet.newAudioClip(clipURL);
    }

    return clip;
  }

  /*
   * Plays the clip at the given index, if it was loaded.
   */
  public static void play(int clip) {
    // An index at or beyond the configured count throws ArrayIndexOutOfBoundsException.
    AudioClip theClip = audioClips[clip];
    if (theClip != null) {
      theClip.play();
    }
  }

}
