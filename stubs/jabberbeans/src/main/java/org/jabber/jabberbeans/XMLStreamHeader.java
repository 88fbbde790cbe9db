// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

import org.jabber.jabberbeans.util.JID;
import org.jabber.jabberbeans.util.XMLEscape;

/** The opening tag of the client's XML stream (never closed here). */
public class XMLStreamHeader extends Packet {

    private static final long serialVersionUID = 1L;

    private final String xmlns;

    XMLStreamHeader(JID to, String xmlns) {
        this.to = to;
        this.xmlns = xmlns;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><stream:stream");
        XMLEscape.attr(sb, "to", to);
        XMLEscape.attr(sb, "xmlns", xmlns);
        return sb.append(" xmlns:stream=\"http://etherx.jabber.org/streams\">").toString();
    }
}
