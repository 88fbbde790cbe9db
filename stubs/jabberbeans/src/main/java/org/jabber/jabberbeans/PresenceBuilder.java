// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

import org.jabber.jabberbeans.util.JID;

/** Builds a Presence; with nothing set it is &lt;presence/&gt;. */
public class PresenceBuilder {

    private JID to;
    private String type, show, status;

    public PresenceBuilder() {
    }

    public void setToAddress(JID to) {
        this.to = to;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStateShow(String show) {
        this.show = show;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Packet build() throws InstantiationException {
        Presence p = new Presence();
        p.to = to;
        p.type = type;
        p.show = show;
        p.status = status;
        return p;
    }
}
