// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

/** Told of connection state changes. */
public interface ConnectionListener {

    void connectionChanged(ConnectionEvent event);
}
