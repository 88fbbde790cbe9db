package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.Message;
import org.jabber.jabberbeans.PacketEvent;
import org.jabber.jabberbeans.PacketListener;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import shared.JbUser;

/**
 * Log in through the HTTP tunnel and the host programs the console runs:
 * the console, run as its own program by ConsoleDriver against the servers of
 * stubs/start-servers.sh (the tunnel servlet at :8080/hs/tunnel, prosody), with the stand-ins of
 * stubs/bin on its PATH.
 */
public class TunnelLoginTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** visitor1, logged in directly; collects the bodies of the messages it gets */
	private final BlockingQueue<String> visitorGot = new LinkedBlockingQueue<String>();

	private ConnectionBean visitor() {
		ConnectionBean visitor = JbUser.connect("localhost.localdomain", new PacketListener() {
			public void receivedPacket(PacketEvent e) {
				if (e.getPacket() instanceof Message && ((Message) e.getPacket()).getBody() != null) {
					visitorGot.add(((Message) e.getPacket()).getBody());
				}
			}
			public void sentPacket(PacketEvent e) {
			}
			public void sendFailed(PacketEvent e) {
			}
		}, null, false, 5222);
		assertNotNull(visitor);
		JbUser.login("visitor1.demo", "visitor", "tunneltest", visitor, false);
		JbUser.sendPresence(visitor);
		return visitor;
	}

	/** runs ConsoleDriver with the IM mode and actions; its JVM resolves names with hosts when given */
	private List<String> console(String imMode, File hosts, String... actions) throws Exception {
		ProcessBuilder pb = ConsoleSteps.program(tmp.getRoot(), ConsoleDriver.class,
				hosts == null ? new String[0] : new String[] {"-Djdk.net.hosts.file=" + hosts});
		pb.command().add(imMode);
		pb.command().addAll(Arrays.asList(actions));
		pb.redirectErrorStream(true).redirectOutput(tmp.newFile("console.out"));
		Process p = pb.start();
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroyForcibly();
		}
		return Files.readAllLines(new File(tmp.getRoot(), "console.out").toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void imModeOneLogsInAndChatsThroughTheTunnelAndRunsTheHostPrograms() throws Exception {
		ConnectionBean visitor = visitor();
		try {
			List<String> out = console("1", null, "Updater", "WebHome", "Phone");
			assertTrue(String.join("\n", out), out.contains("link: Link type HTTP tunnel"));
			assertEquals("hello", visitorGot.poll(10, TimeUnit.SECONDS));
			assertTrue(String.join("\n", out), out.contains("settings: The settings were saved."));
		} finally {
			visitor.disconnect();
		}
		assertTrue(Files.readAllLines(new File(tmp.getRoot(), ".websupport/settings.properties").toPath())
				.contains("Web.Home.URL=http\\://localhost.localdomain\\:8080/hs/home.html"));
		List<String> ran = Files.readAllLines(new File(tmp.getRoot(), "stubs-bin.log").toPath());
		Collections.sort(ran);
		assertEquals(Arrays.asList("firefox -remote openURL(http://localhost.localdomain:8080/hs/home.html)", "phone",
				"updater.exe /checknow", "updater.exe /silent"), ran);
	}

	@Test
	public void imModeTwoFallsBackToTheTunnelWhenTheDirectPortIsRefused() throws Exception {
		// The console's JVM finds localhost.localdomain at 127.0.0.2, where nothing answers on the
		// XMPP port; its HTTP reaches the back end through a relay there, and the tunnel servlet,
		// resolving localhost.localdomain itself, reaches prosody.
		File hosts = tmp.newFile("hosts");
		Files.write(hosts.toPath(), "127.0.0.2 localhost.localdomain\n".getBytes(StandardCharsets.UTF_8));
		try (ServerSocket relay = new ServerSocket(8080, 50, InetAddress.getByName("127.0.0.2"))) {
			Thread t = new Thread(() -> relay(relay));
			t.setDaemon(true);
			t.start();
			ConnectionBean visitor = visitor();
			try {
				List<String> out = console("2", hosts);
				assertTrue(String.join("\n", out), out.contains("link: Link type HTTP tunnel"));
				assertEquals("hello", visitorGot.poll(10, TimeUnit.SECONDS));
			} finally {
				visitor.disconnect();
			}
		}
	}

	/** forwards each connection accepted on the server socket to the back end at 127.0.0.1:8080 */
	private static void relay(ServerSocket server) {
		try {
			while (true) {
				Socket in = server.accept();
				Socket out = new Socket(InetAddress.getLoopbackAddress(), 8080);
				pump(in.getInputStream(), out.getOutputStream(), out);
				pump(out.getInputStream(), in.getOutputStream(), in);
			}
		} catch (Exception closed) {
			// the test is over
		}
	}

	private static void pump(InputStream from, OutputStream to, Socket closeAtEnd) {
		Thread t = new Thread(() -> {
			try {
				from.transferTo(to);
			} catch (Exception e) {
				// the other side closed
			}
			try {
				closeAtEnd.shutdownOutput();
			} catch (Exception e) {
				// already closed
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
