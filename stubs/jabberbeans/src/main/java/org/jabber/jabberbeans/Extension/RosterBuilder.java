// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans.Extension;

import java.util.Vector;

import org.jabber.jabberbeans.RosterItem;

/** Builds a jabber:iq:roster query: empty for a get, with items for a set. */
public class RosterBuilder {

    private final Vector<RosterItem> items = new Vector<RosterItem>();

    public RosterBuilder() {
    }

    /** Only the iq roster form (jabber:iq:roster) is written. */
    public void setIQRoster(boolean iqRoster) {
    }

    /** A null item (one whose build failed) is skipped. */
    public void addRosterItem(RosterItem item) {
        if (item != null) items.add(item);
    }

    public Extension build() throws InstantiationException {
        return new Roster(new Vector<RosterItem>(items));
    }
}
