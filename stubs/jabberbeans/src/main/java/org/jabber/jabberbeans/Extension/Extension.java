// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans.Extension;

/** A child element of a packet; its toString() is its XML. */
public interface Extension {
}
