// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

import java.util.Enumeration;
import java.util.Vector;

import org.jabber.jabberbeans.util.JID;
import org.jabber.jabberbeans.util.XMLEscape;

/** A roster &lt;item/&gt;: jid, name, subscription, ask and groups. */
public class RosterItem {

    final JID jid;
    final String name, subscription, ask;
    final Vector<String> groups;

    RosterItem(JID jid, String name, String subscription, String ask, Vector<String> groups) {
        this.jid = jid;
        this.name = name;
        this.subscription = subscription;
        this.ask = ask;
        this.groups = groups;
    }

    public JID getJID() {
        return jid;
    }

    public String getFriendlyName() {
        return name;
    }

    public String getSubscriptionType() {
        return subscription;
    }

    public String getWaitingStateType() {
        return ask;
    }

    /** Never null; the group "" is kept. */
    public Enumeration<String> enumerateGroups() {
        return groups.elements();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("<item");
        XMLEscape.attr(sb, "jid", jid);
        XMLEscape.attr(sb, "name", name);
        XMLEscape.attr(sb, "subscription", subscription);
        XMLEscape.attr(sb, "ask", ask);
        if (groups.isEmpty()) return sb.append("/>").toString();
        sb.append('>');
        for (String g : groups) sb.append("<group>").append(XMLEscape.text(g)).append("</group>");
        return sb.append("</item>").toString();
    }
}
