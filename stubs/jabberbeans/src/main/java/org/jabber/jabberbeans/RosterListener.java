// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

import org.jabber.jabberbeans.Extension.Roster;

/** Told of roster results (replacedRoster) and roster pushes (changedRoster). */
public interface RosterListener {

    void changedRoster(Roster roster);

    void replacedRoster(Roster roster);
}
