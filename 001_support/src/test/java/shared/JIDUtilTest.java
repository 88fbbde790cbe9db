package shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.jabber.jabberbeans.util.JID;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a chat tab reads a visitor and a conference room by (virtual domains off, as the
 * back end answers): which JID is a visitor, its session and name from the resource, and the
 * room a conference moves the chat into.
 */
public class JIDUtilTest {

	@BeforeClass
	public static void settings() {
		JIDUtil.setVirtualDomain(false);
		JIDUtil.setConferenceServer("conference.localhost.localdomain");
		JIDUtil.setClientDefault("Visitor");
		JIDUtil.setClientDefaultPrefix("Visitor");
		JIDUtil.setAdministrator("Administrator");
	}

	@Test
	public void visitorSessionAndNameComeFromTheProxyResource() {
		JID alice = JID.fromString("cl1.demo@localhost.localdomain/Alice_A1001#oper");
		assertTrue(JIDUtil.isClient(alice));
		assertEquals("A1001", JIDUtil.getSessionID(alice));
		assertEquals("oper", JIDUtil.getOperatorName(alice));
		assertEquals("Alice", JIDUtil.getName(alice));
		assertEquals("demo", JIDUtil.getCompanyID(alice));
		assertFalse(JIDUtil.isClientProxy(alice));
		assertTrue(JIDUtil.isClientProxy(JID.fromString("cl1.demo@localhost.localdomain/Alice_A1001#$QUEUE1")));
		// a default visitor shows under the shared name; no session without '_' before '#'
		assertEquals("Visitor", JIDUtil.getName(JID.fromString("cl2.demo@localhost.localdomain/Visitor7_A1002#oper")));
		assertNull(JIDUtil.getSessionID(JID.fromString("cl2.demo@localhost.localdomain/Bob#oper")));
		// an account that is not a proxy is no visitor: no session, its resource is its name
		JID web = JID.fromString("visitor1.demo@localhost.localdomain/web");
		assertFalse(JIDUtil.isClient(web));
		assertNull(JIDUtil.getSessionID(web));
		assertEquals("web", JIDUtil.getName(web));
	}

	@Test
	public void conferenceRoomOfAChat() {
		String room = JIDUtil.buildConferenceRoom(JID.fromString("cl1.demo@localhost.localdomain/Alice_A1001#oper"));
		assertEquals("Alice_A1001#oper.demo@conference.localhost.localdomain", room);
		JID roomJID = JID.fromString(room.toLowerCase() + "/Otto+Operator");
		assertTrue(JIDUtil.isConference(roomJID));
		assertEquals("A1001", JIDUtil.getConferenceSessionID(roomJID)); // upper-cased again
		assertEquals("alice", JIDUtil.getRoomShortName(roomJID));
		assertEquals("alice_a1001#oper", JIDUtil.getRoomName(roomJID));
		assertEquals("demo", JIDUtil.getConferenceCompanyID(roomJID));
		assertNull(JIDUtil.getConferenceOperatorID(roomJID));
		// a room already: kept, bare and lower case; an operator's room is named after the operator
		assertEquals(room.toLowerCase(), JIDUtil.buildConferenceRoom(roomJID));
		assertEquals("visitor1.demo@conference.localhost.localdomain", JIDUtil.buildConferenceRoom(JID.fromString("visitor1.demo@localhost.localdomain/web")));
		assertEquals("visitor1", JIDUtil.getConferenceOperatorID(JID.fromString("visitor1.demo@conference.localhost.localdomain")));
		assertEquals("Administrator", JIDUtil.getName(JID.fromString("visitor1.demo@conference.localhost.localdomain")));
	}
}
