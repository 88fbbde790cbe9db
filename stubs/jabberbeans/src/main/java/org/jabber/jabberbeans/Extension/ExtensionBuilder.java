// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans.Extension;

/** Builds an extension. */
public interface ExtensionBuilder {

    void reset();

    Extension build() throws InstantiationException;
}
