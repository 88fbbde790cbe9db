package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import shared.IDGen;

/**
 * The resource listing Local Settings reads and the case-ID generator's own main, as
 * AutoAssign uses the format.
 */
public class ListFilesTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void listingNamesTheSoundsAndWallpapersOnly() throws Exception {
		for (String f : new String[] {"audio/ring.wav", "audio/notes.txt", "images/wallpaper/sea.png",
				"images/wallpaper/sky.JPG", "images/wallpaper/apng"}) {
			File file = new File(dir.getRoot(), "resources/" + f);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), new byte[0]);
		}
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ListFiles.class.getName()).directory(dir.getRoot()).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		Properties listing = new Properties();
		try (FileInputStream in = new FileInputStream(new File(dir.getRoot(), "resources/filelisting.properties"))) {
			listing.load(in);
		}
		assertEquals("ring.wav", listing.getProperty("Audio.Files"));
		assertEquals("[sea.png, sky.JPG]", new java.util.TreeSet<String>(
				java.util.Arrays.asList(listing.getProperty("Wallpaper.Files").split("\\|"))).toString());
	}

	@Test
	public void idGenPrintsTenIdsOfTheCaseFormat() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			IDGen.main(new String[] {"YMDA9999"});
		} finally {
			System.setOut(out);
		}
		String[] ids = printed.toString().trim().split("\\s+");
		assertEquals(10, ids.length);
		for (String id : ids) {
			assertTrue(id, id.matches("[0-9A-Z]{3}[A-Z][0-9]{4}"));
		}
	}
}
