// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

import org.jabber.jabberbeans.util.JID;

/** Builds the stream header the console sends itself over the HTTP tunnel. */
public class XMLStreamHeaderBuilder {

    private JID to;
    private String xmlns = "jabber:client";

    public XMLStreamHeaderBuilder() {
    }

    public void setToAddress(JID to) {
        this.to = to;
    }

    public void setXMLNS(String xmlns) {
        this.xmlns = xmlns;
    }

    public Packet build() {
        return new XMLStreamHeader(to, xmlns);
    }
}
