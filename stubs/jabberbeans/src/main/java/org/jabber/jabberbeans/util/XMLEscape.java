// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans.util;

/** Escaping of text and double-quoted attribute values for the XML the packets write. */
public final class XMLEscape {

    private XMLEscape() {
    }

    public static String text(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static String attr(String s) {
        return text(s).replace("\"", "&quot;");
    }

    /** Appends name="value" (with a leading space) when value is not null. */
    public static void attr(StringBuffer sb, String name, Object value) {
        if (value != null) sb.append(' ').append(name).append("=\"").append(attr(value.toString())).append('"');
    }

    /** Appends &lt;name&gt;value&lt;/name&gt; when value is not null. */
    public static void child(StringBuffer sb, String name, String value) {
        if (value != null) sb.append('<').append(name).append('>').append(text(value)).append("</").append(name).append('>');
    }
}
