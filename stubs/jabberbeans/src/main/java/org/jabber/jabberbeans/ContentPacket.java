// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

import java.util.Enumeration;
import java.util.Vector;

import org.jabber.jabberbeans.Extension.Extension;
import org.jabber.jabberbeans.util.XMLEscape;

/** A message, presence or iq: the standard attributes and the extensions, in document order. */
public abstract class ContentPacket extends Packet {

    private static final long serialVersionUID = 1L;

    Vector<Extension> extensions = new Vector<Extension>();

    /** Never null: empty when there are no extensions. */
    public Enumeration<Extension> Extensions() {
        return extensions.elements();
    }

    /** Writes &lt;name attrs&gt;, the body from appendContent, then the extensions; &lt;name attrs/&gt; when empty. */
    String toXML(String name) {
        StringBuffer sb = new StringBuffer("<").append(name);
        XMLEscape.attr(sb, "to", to);
        XMLEscape.attr(sb, "from", from);
        XMLEscape.attr(sb, "type", type);
        XMLEscape.attr(sb, "id", identifier);
        int start = sb.length();
        sb.append('>');
        appendContent(sb);
        if (errorXML != null) {
            sb.append(errorXML);
        } else if (errorCode != null || errorText != null) {
            sb.append("<error");
            XMLEscape.attr(sb, "code", errorCode);
            sb.append('>');
            if (errorText != null) sb.append(XMLEscape.text(errorText));
            sb.append("</error>");
        }
        for (Extension e : extensions) sb.append(e);
        if (sb.length() == start + 1) return sb.replace(start, start + 1, "/>").toString();
        return sb.append("</").append(name).append('>').toString();
    }

    abstract void appendContent(StringBuffer sb);
}
