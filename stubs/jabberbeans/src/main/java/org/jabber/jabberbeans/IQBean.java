// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

/** Ties iq handling (here: the roster) to a connection. */
public class IQBean {

    final ConnectionBean connection;

    public IQBean(ConnectionBean connection) {
        this.connection = connection;
    }
}
