// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

import java.util.Enumeration;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jabber.jabberbeans.Extension.Extension;
import org.jabber.jabberbeans.Extension.Roster;

/**
 * Reports every jabber:iq:roster iq received on its IQBean's connection, not only answers to
 * its own requests: a result replaces the roster, a set (a push) changes it. It listens on the
 * connection from the first RosterListener on, so beans without listeners cost nothing.
 */
public class RosterBean {

    private IQBean iqBean;
    private final CopyOnWriteArrayList<RosterListener> listeners = new CopyOnWriteArrayList<RosterListener>();
    private final PacketListener packetListener = new PacketListener() {
        public void receivedPacket(PacketEvent event) {
            if (!(event.getPacket() instanceof InfoQuery)) return;
            InfoQuery iq = (InfoQuery) event.getPacket();
            for (Enumeration<Extension> e = iq.Extensions(); e.hasMoreElements();) {
                Extension ext = e.nextElement();
                if (!(ext instanceof Roster)) continue;
                for (RosterListener l : listeners) {
                    if ("result".equals(iq.getType())) l.replacedRoster((Roster) ext);
                    else if ("set".equals(iq.getType())) l.changedRoster((Roster) ext);
                }
            }
        }

        public void sentPacket(PacketEvent event) {
        }

        public void sendFailed(PacketEvent event) {
        }
    };

    public RosterBean() {
    }

    public void setIQBean(IQBean iqBean) {
        this.iqBean = iqBean;
    }

    public void addRosterListener(RosterListener listener) {
        if (listeners.isEmpty() && iqBean != null) iqBean.connection.addPacketListener(packetListener);
        listeners.add(listener);
    }
}
