// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

import java.io.Serializable;

import org.jabber.jabberbeans.util.XMLEscape;

/** Base of the console's own extensions: toString() is the XML that appendItem writes. */
public abstract class XMLData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String xmlns;

    public abstract void appendItem(StringBuffer buffer);

    /** Appends &lt;name&gt;escaped value&lt;/name&gt;; nothing when value is null. */
    protected void appendChild(StringBuffer buffer, String name, String value) {
        XMLEscape.child(buffer, name, value);
    }

    public String getXMLNS() {
        return xmlns;
    }

    public void setXMLNS(String xmlns) {
        this.xmlns = xmlns;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        appendItem(sb);
        return sb.toString();
    }
}
