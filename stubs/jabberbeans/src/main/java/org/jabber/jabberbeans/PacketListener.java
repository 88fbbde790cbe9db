// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

/** Told of every packet received, sent, or that failed to send; called on the connection's threads. */
public interface PacketListener {

    void receivedPacket(PacketEvent event);

    void sentPacket(PacketEvent event);

    void sendFailed(PacketEvent event);
}
