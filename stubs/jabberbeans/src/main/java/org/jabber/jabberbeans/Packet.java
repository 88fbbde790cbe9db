// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

import java.io.Serializable;

import org.jabber.jabberbeans.util.JID;

/** A top-level stanza. toString() is its XML, exactly what send() writes. */
public abstract class Packet implements Serializable {

    private static final long serialVersionUID = 1L;

    JID to, from;
    String type, identifier, errorCode, errorText;
    /** A received &lt;error/&gt; element as it came, written back by toString(). */
    String errorXML;

    public JID getToAddress() {
        return to;
    }

    public JID getFromAddress() {
        return from;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getType() {
        return type;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }
}
