package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console starts from its resources (run by StartDriver as its own program): the first start
 * shows the activation dialog, which writes the licensee and settings files, then the login dialog
 * over the main window with its menu bar and tool bar; every menu item enabled before login runs
 * without an uncaught exception, and Exit ends the program. A later start goes straight to login.
 */
public class ConsoleStartTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private List<String> start(String... args) throws Exception {
		File out = new File(home.getRoot(), "out.txt");
		ProcessBuilder pb = ConsoleSteps.program(home.getRoot(), StartDriver.class).redirectErrorStream(true).redirectOutput(out);
		pb.command().addAll(Arrays.asList(args));
		Process p = pb.start();
		if (!p.waitFor(120, TimeUnit.SECONDS)) p.destroyForcibly();
		List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
		assertEquals(String.join("\n", lines), 0, p.exitValue());
		return lines;
	}

	@Test
	public void firstStartActivatesThenLaterStartsGoStraightToLogin() throws Exception {
		List<String> out = start("activate");
		String all = String.join("\n", out);
		assertTrue(all, out.contains("first dialog: activation"));
		assertTrue(all, out.contains("files: licensee.properties settings.properties")
				|| out.contains("files: settings.properties licensee.properties"));
		assertTrue(all, out.contains("menus: File Account View Status Help"));
		assertTrue(all, out.contains("tool bar: [Log in] [Roster] [Keymap] [Links] [Sessions] [History] [Settings] [About] [Exit]"));
		for (String action : new String[] {"Login", "Mail", "WebHome", "LocalSettings", "Updater", "About"})
			assertTrue(all, out.contains("ran: " + action));
		assertTrue(all, out.stream().noneMatch(l -> l.startsWith("uncaught")));

		out = start();
		assertTrue(String.join("\n", out), out.contains("first dialog: login"));
	}
}
