// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans.Extension;

/** An extension carried by a message or presence. */
public interface MessageExtension extends Extension {
}
