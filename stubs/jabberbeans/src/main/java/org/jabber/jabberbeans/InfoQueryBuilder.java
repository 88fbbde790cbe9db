// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import org.jabber.jabberbeans.Extension.Extension;

/** Builds an InfoQuery; build() gives each a unique id (servers require one). */
public class InfoQueryBuilder {

    private static final AtomicLong counter = new AtomicLong();

    private String type;
    private final Vector<Extension> extensions = new Vector<Extension>();

    public InfoQueryBuilder() {
    }

    /** Clears the type and the extensions (each build gets a new id). */
    public void reset() {
        type = null;
        extensions.clear();
    }

    public void setType(String type) {
        this.type = type;
    }

    public void addExtension(Extension extension) {
        extensions.add(extension);
    }

    public Packet build() throws InstantiationException {
        if (type == null) throw new InstantiationException("iq without type");
        InfoQuery iq = new InfoQuery();
        iq.type = type;
        iq.identifier = nextId();
        iq.extensions.addAll(extensions);
        return iq;
    }

    static String nextId() {
        return "jb" + counter.incrementAndGet();
    }
}
