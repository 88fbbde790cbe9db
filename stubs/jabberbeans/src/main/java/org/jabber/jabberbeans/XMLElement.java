// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamReader;

import org.jabber.jabberbeans.util.XMLEscape;

/** A received element as read by the stream parser: name, namespace, attributes and content. */
class XMLElement {

    final String ns, name;
    private final List<String[]> attrs = new ArrayList<String[]>(); // prefix, ns, local name, value
    final List<Object> children = new ArrayList<Object>(); // XMLElement or String

    XMLElement(XMLStreamReader r) {
        ns = r.getNamespaceURI() == null ? "" : r.getNamespaceURI();
        name = r.getLocalName();
        for (int i = 0; i < r.getAttributeCount(); i++) {
            String ans = r.getAttributeNamespace(i);
            attrs.add(new String[] { r.getAttributePrefix(i), ans == null ? "" : ans, r.getAttributeLocalName(i),
                    r.getAttributeValue(i) });
        }
    }

    /** The value of the attribute without namespace, or null. */
    String attr(String local) {
        for (String[] a : attrs)
            if (a[1].isEmpty() && a[2].equals(local)) return a[3];
        return null;
    }

    /** The first child element with this name, or null. */
    XMLElement child(String local) {
        for (Object c : children)
            if (c instanceof XMLElement && ((XMLElement) c).name.equals(local)) return (XMLElement) c;
        return null;
    }

    /** The text content (of direct text children), "" when there is none. */
    String text() {
        StringBuilder sb = new StringBuilder();
        for (Object c : children)
            if (c instanceof String) sb.append(c);
        return sb.toString();
    }

    /**
     * The element as standalone XML: its namespace declared on itself, descendants in the same
     * namespace without prefixes, text and attributes escaped.
     */
    String toXML(String parentNs) {
        StringBuffer sb = new StringBuffer();
        append(sb, parentNs);
        return sb.toString();
    }

    private void append(StringBuffer sb, String parentNs) {
        sb.append('<').append(name);
        if (!ns.equals(parentNs)) XMLEscape.attr(sb, "xmlns", ns);
        for (String[] a : attrs) {
            if (a[1].isEmpty()) {
                XMLEscape.attr(sb, a[2], a[3]);
            } else {
                if (!"xml".equals(a[0])) XMLEscape.attr(sb, "xmlns:" + a[0], a[1]);
                XMLEscape.attr(sb, a[0] + ":" + a[2], a[3]);
            }
        }
        if (children.isEmpty()) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        for (Object c : children) {
            if (c instanceof XMLElement) ((XMLElement) c).append(sb, ns);
            else sb.append(XMLEscape.text((String) c));
        }
        sb.append("</").append(name).append('>');
    }
}
