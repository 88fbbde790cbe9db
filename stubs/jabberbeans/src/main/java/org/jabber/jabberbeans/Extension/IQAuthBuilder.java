// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans.Extension;

/** Builds a jabber:iq:auth query: username, then password or digest, then resource. */
public class IQAuthBuilder {

    private String username, password, digest, resource;

    public IQAuthBuilder() {
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSHA1Digest(String digest) {
        this.digest = digest;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public Extension build() throws InstantiationException {
        if (username == null) throw new InstantiationException("no username");
        return new IQAuth(username, password, digest, resource);
    }
}
