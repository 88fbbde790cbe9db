// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans.Extension;

import org.jabber.jabberbeans.util.XMLEscape;

/** The jabber:iq:auth query (XEP-0078) built by IQAuthBuilder. */
public class IQAuth implements QueryExtension {

    private final String username, password, digest, resource;

    IQAuth(String username, String password, String digest, String resource) {
        this.username = username;
        this.password = password;
        this.digest = digest;
        this.resource = resource;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("<query xmlns=\"jabber:iq:auth\">");
        XMLEscape.child(sb, "username", username);
        XMLEscape.child(sb, "password", password);
        XMLEscape.child(sb, "digest", digest);
        XMLEscape.child(sb, "resource", resource);
        return sb.append("</query>").toString();
    }
}
