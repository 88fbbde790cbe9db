package shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.InfoQuery;
import org.jabber.jabberbeans.Message;
import org.jabber.jabberbeans.Packet;
import org.jabber.jabberbeans.PacketEvent;
import org.jabber.jabberbeans.PacketListener;
import org.jabber.jabberbeans.RosterItem;
import org.jabber.jabberbeans.RosterItemBuilder;
import org.jabber.jabberbeans.RosterListener;
import org.jabber.jabberbeans.Extension.Roster;
import org.jabber.jabberbeans.util.JID;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The console's XMPP calls (shared.JbUser) against the prosody of stubs/prosody. */
public class JbUserTest {

    static final String HOST = "localhost.localdomain";
    final List<ConnectionBean> open = new ArrayList<ConnectionBean>();

    @BeforeClass
    public static void accounts() throws Exception {
        run("../stubs/prosody/start.sh");
        run("../stubs/prosody/register.sh", "jbtest1", HOST, "pw1");
        run("../stubs/prosody/register.sh", "jbtest2", HOST, "pw2");
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(String.join(" ", cmd) + ": " + out, 0, p.waitFor());
    }

    @After
    public void close() {
        for (ConnectionBean c : open) c.disconnect();
    }

    /** Received packets, in order. */
    static class Received implements PacketListener {
        final BlockingQueue<Packet> packets = new LinkedBlockingQueue<Packet>();
        public void receivedPacket(PacketEvent e) { packets.add(e.getPacket()); }
        public void sentPacket(PacketEvent e) { }
        public void sendFailed(PacketEvent e) { }

        <T extends Packet> T next(Class<T> type, long seconds) throws InterruptedException {
            long end = System.currentTimeMillis() + seconds * 1000;
            for (Packet p; (p = packets.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
                if (type.isInstance(p)) return type.cast(p);
            return null;
        }
    }

    /** Roster results only (pushes are left out). */
    static class Rosters implements RosterListener {
        final BlockingQueue<Roster> replaced = new LinkedBlockingQueue<Roster>();
        public void changedRoster(Roster r) { }
        public void replacedRoster(Roster r) { replaced.add(r); }
    }

    ConnectionBean login(String user, String password, Received received) {
        ConnectionBean c = JbUser.connect(HOST, received);
        assertNotNull("connect to " + HOST + ":5222", c);
        open.add(c);
        JbUser.login(user, password, "Console+1", c);
        return c;
    }

    static RosterItem item(String jid, String group) throws Exception {
        RosterItemBuilder b = new RosterItemBuilder();
        b.setJID(JID.fromString(jid));
        b.addGroup(group);
        return b.build();
    }

    @Test
    public void logsInGetsRosterAndReceivesMessages() throws Exception {
        Received received = new Received();
        ConnectionBean c = login("jbtest1", "pw1", received);

        // a roster set of several items (RosterTree sends them at once), then the roster
        Vector<RosterItem> items = new Vector<RosterItem>();
        items.add(item("jbtest2@" + HOST, "Team"));
        items.add(item("admin.jbtest@" + HOST, ""));
        JbUser.updateRoster(c, items);
        Rosters rosters = new Rosters();
        JbUser.getRoster(c, rosters);
        Roster roster = rosters.replaced.poll(5, TimeUnit.SECONDS);
        assertNotNull("roster result", roster);
        List<String> got = new ArrayList<String>();
        for (RosterItem i : Collections.list(roster.items()))
            got.add(i.getJID() + ":" + Collections.list(i.enumerateGroups()));
        Collections.sort(got);
        assertEquals("[admin.jbtest@localhost.localdomain:[], jbtest2@localhost.localdomain:[Team]]", got.toString());

        // a message with the console's command extension from a second account
        ConnectionBean other = login("jbtest2", "pw2", new Received());
        XCommandBuilder command = new XCommandBuilder();
        command.setID("shopstatus");
        command.setParms(new String[] { "open" });
        received.packets.clear();
        JbUser.sendMessage(other, JID.fromString("jbtest1@" + HOST + "/Console+1"), "hi & <you> é",
                null, null, "chat", null, command.build());
        Message m = received.next(Message.class, 5);
        assertNotNull("message received", m);
        assertEquals("jbtest2@" + HOST, m.getFromAddress().getBaseAddress());
        assertEquals(URLEncoder.encode("hi & <you> é", "UTF-8"), m.getBody());
        XCommand x = new XCommand(JbUser.getXCommand(m));
        assertEquals("shopstatus", x.getID());
        assertEquals("open", x.getParms()[0]);
    }

    @Test
    public void badPasswordFails() throws Exception {
        Received received = new Received();
        ConnectionBean c = login("jbtest1", "wrong", received);
        InfoQuery answer = received.next(InfoQuery.class, 5);
        assertNotNull("answer to the auth query", answer);
        assertEquals("error", answer.getType());
        Rosters rosters = new Rosters();
        JbUser.getRoster(c, rosters);
        assertNull("no roster without a login", rosters.replaced.poll(2, TimeUnit.SECONDS));
    }
}
