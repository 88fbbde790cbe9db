// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** A ConnectionBean over direct TLS (the "SSL port"), trusting the JVM's default trust store. */
public class ConnectionBeanSSL extends ConnectionBean {

    public ConnectionBeanSSL() {
    }

    @Override
    Socket openSocket(InetAddress addr, int port) throws IOException {
        Socket plain = super.openSocket(addr, port);
        try {
            SSLSocket s = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(plain,
                    addr.getHostName(), port, true);
            s.startHandshake();
            return s;
        } catch (IOException e) {
            plain.close();
            throw e;
        }
    }
}
