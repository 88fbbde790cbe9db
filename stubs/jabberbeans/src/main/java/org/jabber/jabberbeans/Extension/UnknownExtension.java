// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans.Extension;

import java.io.Serializable;

/**
 * A received child element that is not one of the packet's standard fields. It keeps the
 * element's XML (namespace declared on the element itself) and gives it back from toString().
 */
public class UnknownExtension implements MessageExtension, QueryExtension, Serializable {

    private static final long serialVersionUID = 1L;

    private final String xml;

    public UnknownExtension(String xml) {
        this.xml = xml;
    }

    @Override
    public String toString() {
        return xml;
    }
}
