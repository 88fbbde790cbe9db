package server;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Back-end web server stand-in (replacement written from the console's calls): embedded Jetty on
 * 127.0.0.1:8080, context /hs, hosting the servlets the console posts its beans to.
 * Start: stubs/start-servers.sh.
 */
public class ServerMain {

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		// with a key (-Dhs.keystore, the PKCS12 file stubs/prosody/start.sh makes) the port also
		// takes HTTPS, for companies with SSL on, and 443 answers ServerURL's certificate handshake
		java.io.File key = new java.io.File(System.getProperty("hs.keystore", "/tmp/websupport-prosody/certs/localhost.localdomain.p12"));
		org.eclipse.jetty.util.ssl.SslContextFactory.Server ssl = new org.eclipse.jetty.util.ssl.SslContextFactory.Server();
		ssl.setKeyStorePath(key.getPath());
		ssl.setKeyStorePassword("websupport");
		ssl.setKeyStoreType("PKCS12");
		ServerConnector connector = !key.isFile() ? new ServerConnector(server)
				: new ServerConnector(server, new org.eclipse.jetty.server.DetectorConnectionFactory(
						new org.eclipse.jetty.server.SslConnectionFactory(ssl, "http/1.1")),
						new org.eclipse.jetty.server.HttpConnectionFactory());
		connector.setHost("127.0.0.1");
		connector.setPort(Integer.getInteger("hs.port", 8080).intValue());
		server.addConnector(connector);
		if (key.isFile()) {
			ServerConnector https = new ServerConnector(server, ssl);
			https.setHost("127.0.0.1");
			https.setPort(Integer.getInteger("hs.sslport", 443).intValue());
			server.addConnector(https);
		}
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		context.setContextPath("/hs");
		context.addServlet(AuthServlet.class, "/auth");
		context.addServlet(SPServlet.class, "/sp");
		// ---- other servlets (ISC, Command, Report, Upload, Listener, tunnel) are registered here ----
		context.addServlet(IscServlet.class, "/isc");
		context.addServlet(CommandServlet.class, "/command").setInitOrder(1);
		context.addServlet(ReportServlet.class, "/report");
		context.addServlet(UploadServlet.class, "/upload");
		// the uploaded files, under the company's upload_dir (:8080/hs/uploads)
		org.eclipse.jetty.servlet.ServletHolder uploads =
				context.addServlet(org.eclipse.jetty.servlet.DefaultServlet.class, "/uploads/*");
		uploads.setInitParameter("resourceBase", UploadServlet.folder().getPath());
		uploads.setInitParameter("pathInfoOnly", "true");
		uploads.setInitParameter("dirAllowed", "false");
		context.addServlet(ListenerServlet.class, "/listener");
		// the member profile page (Member.Profile.URL): /member/CO=..&LC=..&UID=..&UPW=..&MID=..
		context.addServlet(MemberProfileServlet.class, "/member/*");
		// the HTTP tunnel (Http.Tunnel.Servlet): the project's own servlet, its bundle httptunnel.properties
		org.eclipse.jetty.servlet.ServletHolder tunnel =
				context.addServlet(com.zalvirio.httptunnel.proxy.HttpTunnelSvt.class, "/tunnel");
		tunnel.setInitParameter("HttpTunnelBundle", "httptunnel");
		tunnel.setInitOrder(1);
		// ---- end of other servlets ----
		server.setHandler(context);
		server.start();
		server.join();
	}
}
