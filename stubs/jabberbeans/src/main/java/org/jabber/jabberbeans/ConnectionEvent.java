// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

import java.util.EventObject;

/** A connection state change: 2 connected, 1 connecting, 0 lost, -1 connect failed. */
public class ConnectionEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /** A connection state with its int value. */
    public static final class EState {

        public static final EState CONNECTED = new EState(2);
        public static final EState CONNECTING = new EState(1);
        public static final EState DISCONNECTED = new EState(0);
        public static final EState FAILED = new EState(-1);

        private final int value;

        private EState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final EState state;

    public ConnectionEvent(Object source, EState state) {
        super(source);
        this.state = state;
    }

    public EState getState() {
        return state;
    }
}
