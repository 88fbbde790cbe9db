package com.zalvirio.httptunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalvirio.httptunnel.client.HttpTunnel;
import com.zalvirio.httptunnel.proxy.HttpTunnelStore;
import com.zalvirio.httptunnel.proxy.HttpTunnelSvt;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

/**
 * The tunnel job: a socket opened through HttpTunnelSvt carries bytes both ways, and close ends it;
 * a destination that the servlet does not list is not opened; a write the servlet does not take fails.
 */
public class HttpTunnelTest {

	@Test
	public void bytesGoThroughTheTunnelAndCloseEndsIt() throws Exception {
		BlockingQueue<String> seen = new ArrayBlockingQueue<String>(10);
		try (ServerSocket backend = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())) {
			Thread peer = new Thread(() -> {
				try (Socket s = backend.accept()) {
					InputStream in = s.getInputStream();
					byte[] b = new byte[5];
					new DataInputStream(in).readFully(b);
					seen.add(new String(b, "UTF-8"));
					OutputStream out = s.getOutputStream();
					out.write(("answer:" + new String(b, "UTF-8")).getBytes("UTF-8"));
					out.flush();
					seen.add(in.read() == -1 ? "closed" : "open");
				} catch (Exception e) {
					seen.add("error " + e);
				}
			});
			peer.start();

			Server jetty = new Server();
			ServerConnector connector = new ServerConnector(jetty);
			connector.setHost("127.0.0.1");
			jetty.addConnector(connector);
			ServletContextHandler context = new ServletContextHandler();
			context.setContextPath("/hs");
			context.addServlet(new ServletHolder(new HttpTunnelSvt()), "/tunnel");
			jetty.setHandler(context);
			jetty.setStopTimeout(1000);
			jetty.start();
			try {
				URL url = new URL("http://127.0.0.1:" + connector.getLocalPort() + "/hs/tunnel");
				HttpTunnelStore.setDestinations("127.0.0.1:1");
				HttpTunnel refused = new HttpTunnel("127.0.0.1", false, backend.getLocalPort(), url, "k0");
				assertFalse(refused.open());
				assertNull(seen.poll(2, TimeUnit.SECONDS)); // nothing connected to the back end
				try {
					refused.getOutputStream().write("lost".getBytes("UTF-8"));
					fail("a write that the servlet does not take returned normally");
				} catch (IOException expected) {
				}
				refused.close();

				HttpTunnelStore.setDestinations("127.0.0.1:" + backend.getLocalPort());
				HttpTunnel tunnel = new HttpTunnel("127.0.0.1", false, backend.getLocalPort(), url, "k1");
				tunnel.getOutputStream().write("hello".getBytes("UTF-8"));
				tunnel.getOutputStream().flush();
				assertEquals("hello", seen.poll(10, TimeUnit.SECONDS));

				byte[] answer = new byte[12];
				new DataInputStream(tunnel.getInputStream()).readFully(answer);
				assertEquals("answer:hello", new String(answer, "UTF-8"));

				assertTrue(tunnel.close());
				assertEquals("closed", seen.poll(10, TimeUnit.SECONDS));
			} finally {
				jetty.stop();
			}
		}
	}
}
