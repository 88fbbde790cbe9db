package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server certificate of a company with SSL on; session life (migration of the old data folder, packet log and log clean-up, reconnect, own presence,
 * Local Settings, Log out); roster, distributor, monitor, status bar, restore defaults, the
 * reconnect failure dialog; a visitor's call-back, phone status, through the Skype stand-in of
 * stubs/skype; Print of the keymap, the links and a report, on the printer stand-in: the
 * console, run as its own program by JobsDriver against the
 * servers of stubs/start-servers.sh, with visitor proxies cl1/cl2 and the admin logged in from
 * the driver.
 */
public class RosterSessionJobsTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private String run(String... args) throws Exception {
		File out = new File(home.getRoot(), "out.txt");
		ProcessBuilder pb = ConsoleSteps.program(home.getRoot(), JobsDriver.class).redirectErrorStream(true).redirectOutput(out);
		for (String arg : args) {
			pb.command().add(arg.startsWith("-D") ? 1 : pb.command().size(), arg); // JVM options first
		}
		if (args[3].equals("phone")) // in a session bus of its own, with the Skype stand-in on it
			pb.command().addAll(0, Arrays.asList("dbus-run-session", "--", "sh", "-c", "../stubs/skype/skype & exec \"$@\"", "-"));
		Process p = pb.start();
		if (!p.waitFor(180, TimeUnit.SECONDS)) { // its output then says where it stood
			p.descendants().forEach(ProcessHandle::destroyForcibly); // a session bus and Skype stand-in too
			p.destroyForcibly().waitFor();
		}
		List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
		String all = String.join("\n", lines);
		assertEquals(all, 0, p.exitValue());
		assertTrue(all, lines.stream().noneMatch(l -> l.startsWith("uncaught") || l.equals("timed out")));
		return all;
	}

	@Test
	public void sessionLivesThroughADroppedLinkAndKeepsItsSettings() throws Exception {
		File dir = new File(home.getRoot(), ".websupport");
		dir.mkdirs();
		File old = new File(dir, "hsim_20200101_000000.log");
		File recent = new File(dir, "hsim_20991231_000000.log");
		Files.write(old.toPath(), new byte[0]);
		Files.write(recent.toPath(), new byte[0]);
		old.setLastModified(System.currentTimeMillis() - 30L * 24 * 3600 * 1000);

		String out = run("oper", "oper", "3", "session");
		assertTrue(out, out.contains("old log kept: false"));
		assertTrue(out, out.contains("new log kept: true"));
		assertTrue(out, out.contains("reconnect shown: true, status Disconnected"));
		assertTrue(out, out.contains("reconnected: Available, roster card true"));
		assertTrue(out, out.contains("packet log has the auth and the roster: true"));
		assertTrue(out, out.contains("status: Away, sent true"));
		assertTrue(out, out.contains("saved: cleanup 3, wallpaper type 3, live 3 3"));
		assertTrue(out, out.contains("logged out: Disconnected, roster card false"));
	}

	@Test
	public void companyWithSslShowsTheServerCertificate() throws Exception {
		String key = System.getenv().getOrDefault("PROSODY_VAR", "/tmp/websupport-prosody") + "/certs/localhost.localdomain.p12";
		String out = run("oper", "oper", "3", "certificate", "-Djavax.net.ssl.trustStore=" + key,
				"-Djavax.net.ssl.trustStorePassword=websupport", "-Djavax.net.ssl.trustStoreType=PKCS12");
		assertTrue(out, out.contains("lock shown: true"));
		assertTrue(out, out.contains("certificate: The certificate is valid.|Issued to: localhost.localdomain|Issued by: localhost.localdomain|"));
	}

	@Test
	public void oldDataFolderIsTakenOverWithTheDirectLink() throws Exception {
		File old = new File(home.getRoot(), ".websupport-old");
		old.mkdirs();
		Files.write(new File(old, "licensee.properties").toPath(), "Licensee.Name=Old Tester\n".getBytes());
		Files.write(new File(old, "user.properties").toPath(), "UserID=oper\n".getBytes());
		Files.write(new File(old, "settings.properties").toPath(),
				"Locale=en_US\nServerBase=localhost.localdomain\nHttp.Tunnel.Setting=1\n".getBytes());

		String out = run("oper", "oper", "3", "migrate");
		assertTrue(out, out.contains("login dialog, licensee Old Tester, files [licensee.properties, settings.properties,"
				+ " user.properties], tunnel setting 0"));
	}

	@Test
	public void keymapLinksAndReportArePrintedAsPdfsByThePrinterStandIn() throws Exception {
		File pdfs = new File(System.getProperty("user.home"), "PDF"); // cups-pdf's Out: ~/PDF of the user who prints
		List<String> before = Arrays.asList(pdfs.exists() ? pdfs.list() : new String[0]);
		String out = run("super", "super", "3", "print");
		assertTrue(out, out.contains("Keymap printed") && out.contains("Linkmap printed") && out.contains("report printed"));
		StringBuilder text = new StringBuilder();
		ConsoleSteps.await(() -> {
			text.setLength(0);
			for (File pdf : pdfs.listFiles((d, n) -> n.endsWith(".pdf") && !before.contains(n))) {
				Process p = new ProcessBuilder("pdftotext", pdf.getPath(), "-").start();
				text.append(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replaceAll("\\s", ""));
			}
			// the printed rows (pdftotext spaces some letters apart, so spaces are dropped)
			return text.indexOf("Hello,howmayIhelpyou?") >= 0 && text.indexOf("http://localhost/products.html") >= 0
					&& text.indexOf("Chatsessionsperdayandoperator") >= 0 && text.indexOf("super") >= 0;
		});
	}

	@Test
	public void supervisorSeesQueueAndChatsAndRestoresTheRoster() throws Exception {
		String out = run("super", "super", "0", "roster");
		assertTrue(out, out.contains("queue has Ann: true, roster has Dan: true, roster has Ann: false"));
		assertTrue(out, out.contains("Dan in: [Roster super, Clients, oper, Dan]"));
		assertTrue(out, out.contains("schedule: true"));
		assertTrue(out, out.contains("monitor shows: true"));
		assertTrue(out, out.contains("coach tab: Otto Operator"));
		assertTrue(out, out.contains("status bar: Administrator Away / Shop Shop closed"));
		assertTrue(out, out.contains("kept: true"));
		assertTrue(out, out.contains("restored: [Administrator, Otto Operator]"));
		assertTrue(out, out.contains("failure: true"));
	}

	@Test
	public void visitorIsCalledBackThroughSkypeAndPhoneStatusShowsIt() throws Exception {
		Assume.assumeTrue("skype-java-api's native library is x86/x64 only, not " + System.getProperty("os.arch"),
				System.getProperty("os.arch").matches("amd64|x86_64|x86|i[3-6]86"));
		String out = run("oper", "oper", "0", "phone");
		assertTrue(out, out.contains("call-back: Dan, please call me back, Call listener started.|Connected|Call made|"
				+ "ROUTING|RINGING|INPROGRESS|FINISHED"));
		assertTrue(out, out.contains("phone status: Installed:|yes|Path:|/usr/bin/skype|Version:|0.1 (stand-in)|Running:|yes|"));
	}
}
