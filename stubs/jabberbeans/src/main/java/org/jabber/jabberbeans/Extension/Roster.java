// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans.Extension;

import java.util.Enumeration;
import java.util.Vector;

import org.jabber.jabberbeans.RosterItem;

/** A jabber:iq:roster query with its items, sent or received. */
public class Roster implements QueryExtension {

    private final Vector<RosterItem> items;

    public Roster(Vector<RosterItem> items) {
        this.items = items;
    }

    public Enumeration<RosterItem> items() {
        return items.elements();
    }

    @Override
    public String toString() {
        if (items.isEmpty()) return "<query xmlns=\"jabber:iq:roster\"/>";
        StringBuffer sb = new StringBuffer("<query xmlns=\"jabber:iq:roster\">");
        for (RosterItem item : items) sb.append(item);
        return sb.append("</query>").toString();
    }
}
