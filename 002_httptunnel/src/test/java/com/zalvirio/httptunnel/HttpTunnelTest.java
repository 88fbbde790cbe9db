package com.zalvirio.httptunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvirio.httptunnel.client.HttpTunnel;
import com.zalvirio.httptunnel.proxy.HttpTunnelSvt;

import java.io.DataInputStream;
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

/** The tunnel job: a socket opened through HttpTunnelSvt carries bytes both ways, and close ends it. */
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
