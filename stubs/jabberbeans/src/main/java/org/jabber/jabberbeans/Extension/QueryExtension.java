// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans.Extension;

/** The query child of an iq. */
public interface QueryExtension extends Extension {
}
