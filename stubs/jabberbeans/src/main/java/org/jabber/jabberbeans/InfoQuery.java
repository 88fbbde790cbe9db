// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

/** An &lt;iq/&gt; stanza with its query extension. */
public class InfoQuery extends ContentPacket {

    private static final long serialVersionUID = 1L;

    @Override
    void appendContent(StringBuffer sb) {
    }

    @Override
    public String toString() {
        return toXML("iq");
    }
}
