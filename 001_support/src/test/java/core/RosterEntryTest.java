package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jabber.jabberbeans.RosterItemBuilder;
import org.jabber.jabberbeans.util.JID;
import org.junit.Test;

/** Roster entries: offline until presence arrives, and the queue test over group names. */
public class RosterEntryTest {

	@Test
	public void loadedEntryIsOfflineAndQueueGroupIsFoundInsideGroupNames() throws Exception {
		RosterItemBuilder rib = new RosterItemBuilder();
		rib.setJID(new JID("c_visitor1.demo", "localhost.localdomain", null));
		rib.addGroup("Sales.$QUEUE");
		RosterEntry queued = new RosterEntry(rib.build());
		// the renderer reads type and show without a null check
		assertEquals("offline", queued.getType());
		assertEquals("", queued.getShow());
		assertTrue(queued.groupContains("$QUEUE"));

		rib = new RosterItemBuilder();
		rib.setJID(new JID("c_visitor2.demo", "localhost.localdomain", null));
		rib.addGroup("Sales.oper");
		assertFalse(new RosterEntry(rib.build()).groupContains("$QUEUE"));

		// a conference entry whose item could not be built
		assertFalse(new RosterEntry(null, null, null, null).groupContains("$QUEUE"));
	}
}
