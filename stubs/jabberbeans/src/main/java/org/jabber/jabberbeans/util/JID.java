// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans.util;

import java.io.Serializable;

/** A Jabber ID: [node@]domain[/resource]. Absent parts are null. */
public class JID implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String username;
    private final String server;
    private final String resource;

    public JID(String node, String domain, String resource) {
        this.username = (node == null || node.isEmpty()) ? null : node;
        this.server = domain;
        this.resource = (resource == null || resource.isEmpty()) ? null : resource;
    }

    public JID(String domain) {
        this(null, domain, null);
    }

    /** Parses [node@]domain[/resource]; the resource is everything after the first '/'. */
    public static JID fromString(String s) {
        if (s == null) return null;
        String resource = null;
        int slash = s.indexOf('/');
        if (slash >= 0) {
            resource = s.substring(slash + 1);
            s = s.substring(0, slash);
        }
        String node = null;
        int at = s.indexOf('@');
        if (at >= 0) {
            node = s.substring(0, at);
            s = s.substring(at + 1);
        }
        return new JID(node, s, resource);
    }

    public String getUsername() {
        return username;
    }

    public String getServer() {
        return server;
    }

    public String getResource() {
        return resource;
    }

    /** node@domain, without the resource. */
    public String getBaseAddress() {
        return username == null ? server : username + "@" + server;
    }

    public JID getBaseJID() {
        return new JID(username, server, null);
    }

    /**
     * Compares the parts picked by the bit mask flags: 1 node, 2 domain (both without case),
     * 4 resource. So 3 compares the bare JIDs.
     */
    public boolean equals(JID other, int flags) {
        if (other == null) return false;
        if ((flags & 1) != 0 && !same(username, other.username, true)) return false;
        if ((flags & 2) != 0 && !same(server, other.server, true)) return false;
        if ((flags & 4) != 0 && !same(resource, other.resource, false)) return false;
        return true;
    }

    private static boolean same(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) return a == b;
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    @Override
    public String toString() {
        String s = getBaseAddress();
        return resource == null ? s : s + "/" + resource;
    }
}
