/*
 * Command-line tool that scans the audio and wallpaper resource directories, found relative to the
 * working directory, and writes the matching file names to resources/filelisting.properties. The
 * constructor does all the work. For each existing directory it lists the names that end in one of
 * the allowed suffixes, joins them with | and stores them under Audio.Files or Wallpaper.Files. If
 * a directory is missing, it prints a message and leaves that key out of the file. Write failures
 * are printed rather than thrown.
 */
package support;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Properties;

import shared.InputUtil;

public class ListFiles {

	private static final long serialVersionUID = 1L;
	private static final String AUDIOSUFFICES = ".au|.wav";
	private static final String WALLPAPERSUFFICES = ".jpg|.gif|.png";
	private static final String HEADER = "File listings in audio and wallpaper directories";
	private static final String KEY_FILELISTING = "resources/filelisting.properties";
	private static final String KEY_AUDIODIRECTORY = "resources/audio";
	private static final String KEY_AUDIOFILES = "Audio.Files";
	private static final String KEY_WALLPAPERDIRECTORY = "resources/images/wallpaper";
	private static final String KEY_WALLPAPERFILES = "Wallpaper.Files";
	static String[] audioFiles;
	static String[] wallpaperFiles;

	static String[] audioSuffices = InputUtil.parseStringArray(AUDIOSUFFICES);
	static String[] wallpaperSuffices = InputUtil.parseStringArray(WALLPAPERSUFFICES);
	Properties prop = new Properties();

	// Main entry point for this application
	static public void main(String[] args) {

		// Arguments are only echoed; they do not change what is scanned or written.
		for (int i = 0; i < args.length; i++) {
			System.out.println(args[i]);
		}

		// Instantiate app
		try {
			new ListFiles();
		} catch (Exception e) {
			System.out
					.println("ListFiles: main: GUI build error. Reason: " + e);
			System.exit(1);
		}
	}

	public ListFiles() {
		File audioDirectory = new File(KEY_AUDIODIRECTORY);
		if (audioDirectory != null && audioDirectory.isDirectory()) {
			audioFiles = audioDirectory
					.list(new resourcesFilenameFilter(audioSuffices));
			prop.setProperty(KEY_AUDIOFILES, convert2String(audioFiles));
		} else {
			System.out.println("Cannot read from directory:"
					+ KEY_AUDIODIRECTORY);
		}
		File wallpaperDirectory = new File(KEY_WALLPAPERDIRECTORY);
		if (wallpaperDirectory != null && wallpaperDirectory.isDirectory()) {
			wallpaperFiles = wallpaperDirectory
					.list(new resourcesFilenameFilter(wallpaperSuffices));
			prop.setProperty(KEY_WALLPAPERFILES, convert2String(wallpaperFiles));
		} else {
			System.out
					.println("Cannot read from directory:"
							+ KEY_WALLPAPERDIRECTORY);
		}
		File listingFile = new File(KEY_FILELISTING);
		// try-with-resources closes the output stream even when store fails.
		try (FileOutputStream fos = new FileOutputStream(listingFile)) {
			prop.store(fos, HEADER);
		} catch (FileNotFoundException fnfe) {
			System.out.println("File not found:" + KEY_FILELISTING + " : "
					+ fnfe.getMessage());
		} catch (IOException ioe) {
			System.out.println("Cannot write to:" + KEY_FILELISTING + " : "
					+ ioe.getMessage());
		}
	}

	/**
	 * Example: ["a.wav", "b.au"] becomes "a.wav|b.au"; an empty array gives "".
	 */
	public String convert2String(String[] strings) {
		String result = "";

		for (int i = 0; i < strings.length; i++) {
			if (i == 0) {
				result = strings[i];
			} else {
				result = result + "|" + strings[i];
			}
		}
		return (result);
	}

	class resourcesFilenameFilter implements FilenameFilter {

		String suffices[];

		resourcesFilenameFilter(String s[]) {
			suffices = s;
		}

		public boolean accept(File dir, String name) {

			boolean found = false;
			// The name is lowercased so that BELL.WAV matches .wav; the suffixes are compared
			// exactly as given.
			String fileName = name.toLowerCase();
			for (int i = 0; i < suffices.length; i++) {
				if (fileName.endsWith(suffices[i])) {
					found = true;
					break;
				}
			}
			return found;
		}
	}
}
