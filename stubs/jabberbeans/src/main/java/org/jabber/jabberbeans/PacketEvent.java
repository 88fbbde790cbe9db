// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

import java.util.EventObject;

/** A packet and the connection it passed through. */
public class PacketEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient Packet packet;

    public PacketEvent(Object source, Packet packet) {
        super(source);
        this.packet = packet;
    }

    public Packet getPacket() {
        return packet;
    }
}
