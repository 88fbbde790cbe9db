// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

import org.jabber.jabberbeans.util.XMLEscape;

/** A &lt;presence/&gt; stanza; a null type means available. */
public class Presence extends ContentPacket {

    private static final long serialVersionUID = 1L;

    String show, status, priority;

    public String getStateShow() {
        return show;
    }

    public String getStatus() {
        return status;
    }

    @Override
    void appendContent(StringBuffer sb) {
        XMLEscape.child(sb, "show", show);
        XMLEscape.child(sb, "status", status);
        XMLEscape.child(sb, "priority", priority);
    }

    @Override
    public String toString() {
        return toXML("presence");
    }
}
