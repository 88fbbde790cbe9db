package support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The sound file filter of Settings2Panel: directories and the given types, ignoring case. */
public class JFileFilterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void acceptsDirectoriesAndTheTypesOnly() throws Exception {
		JFileFilter filter = new JFileFilter();
		filter.addType(".au");
		filter.addType(".wav");
		filter.addType(".mid");

		assertTrue(filter.accept(folder.newFolder("sounds.txt")));
		assertTrue(filter.accept(new File("ring.wav")));
		assertTrue(filter.accept(new File("RING.WAV")));
		assertTrue(filter.accept(new File("tune.Mid")));
		assertFalse(filter.accept(new File("notes.txt")));
		assertFalse(filter.accept(new File("slowav")));
		assertFalse(filter.accept(new File("ring.wav.bak")));
	}
}
