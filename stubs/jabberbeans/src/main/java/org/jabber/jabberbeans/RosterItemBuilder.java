// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

import java.util.Vector;

import org.jabber.jabberbeans.util.JID;

/** Builds a RosterItem; a JID is required. */
public class RosterItemBuilder {

    private JID jid;
    private String name, subscription, ask;
    private Vector<String> groups = new Vector<String>();

    public RosterItemBuilder() {
    }

    /** Copies jid, name, subscription, ask and groups of item. */
    public void copyItem(RosterItem item) {
        jid = item.jid;
        name = item.name;
        subscription = item.subscription;
        ask = item.ask;
        groups = new Vector<String>(item.groups);
    }

    public void setJID(JID jid) {
        this.jid = jid;
    }

    public void setFriendlyName(String name) {
        this.name = name;
    }

    public void setSubscriptionType(String subscription) {
        this.subscription = subscription;
    }

    public void setWaitingStateType(String ask) {
        this.ask = ask;
    }

    public void addGroup(String group) {
        groups.add(group);
    }

    public Vector<String> getGroups() {
        return groups;
    }

    public RosterItem build() throws InstantiationException {
        if (jid == null) throw new InstantiationException("roster item without jid");
        return new RosterItem(jid, name, subscription, ask, new Vector<String>(groups));
    }
}
