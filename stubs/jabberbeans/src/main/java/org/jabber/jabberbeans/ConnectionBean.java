// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.jabber.jabberbeans.Extension.Extension;
import org.jabber.jabberbeans.Extension.Roster;
import org.jabber.jabberbeans.Extension.UnknownExtension;
import org.jabber.jabberbeans.util.JID;

/**
 * An XMPP client stream over a socket, or over given streams (the HTTP tunnel). A reader thread
 * parses the server's stream with StAX and calls the packet listeners on that thread, over a
 * snapshot of the list. Connection events: 1 connecting, 2 connected, -1 connect failed, and 0
 * once when the link goes down (end of stream, stream error, read or write failure, or a
 * disconnect() asked for by the caller, after which the status bar shows it disconnected).
 */
public class ConnectionBean {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final String STREAMS_NS = "http://etherx.jabber.org/streams";

    private final List<PacketListener> packetListeners = new CopyOnWriteArrayList<PacketListener>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    private final AtomicBoolean open = new AtomicBoolean();
    private final Object writeLock = new Object();
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private volatile String sessionID;

    public ConnectionBean() {
    }

    /** Opens the socket, writes the stream header (to = the host name asked for) and starts reading. */
    public void connect(InetAddress addr, int port) throws IOException {
        fire(ConnectionEvent.EState.CONNECTING);
        try {
            socket = openSocket(addr, port);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            open.set(true);
            XMLStreamHeaderBuilder header = new XMLStreamHeaderBuilder();
            header.setToAddress(new JID(addr.getHostName()));
            write(header.build());
        } catch (IOException e) {
            open.set(false);
            if (socket != null) socket.close();
            fire(ConnectionEvent.EState.FAILED);
            throw e;
        }
        startReader();
        fire(ConnectionEvent.EState.CONNECTED);
    }

    /** Runs over given streams; the caller sends the stream header. */
    public void connect(InputStream in, OutputStream out) throws IOException {
        fire(ConnectionEvent.EState.CONNECTING);
        this.in = in;
        this.out = out;
        open.set(true);
        startReader();
        fire(ConnectionEvent.EState.CONNECTED);
    }

    Socket openSocket(InetAddress addr, int port) throws IOException {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(addr, port), CONNECT_TIMEOUT);
        return s;
    }

    /** Closes the stream and the link, then fires 0 (once: a second call does nothing). */
    public void disconnect() {
        if (!open.compareAndSet(true, false)) return;
        try {
            synchronized (writeLock) {
                out.write("</stream:stream>".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // best effort
        }
        close();
        fire(ConnectionEvent.EState.DISCONNECTED);
    }

    /** The id of the server's stream, null until it arrived. */
    public String getSessionID() {
        return sessionID;
    }

    /**
     * Writes the packet (a roster set with several items as one iq per item: servers take one
     * item per set) and tells the listeners; a packet that cannot be written is reported as
     * failed, never thrown.
     */
    public void send(Packet packet) {
        for (Packet p : split(packet)) {
            boolean sent = false;
            if (open.get()) {
                try {
                    write(p);
                    sent = true;
                } catch (IOException e) {
                    lost();
                }
            }
            PacketEvent event = new PacketEvent(this, p);
            for (PacketListener l : packetListeners) {
                try {
                    if (sent) l.sentPacket(event);
                    else l.sendFailed(event);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void addPacketListener(PacketListener l) {
        packetListeners.add(l);
    }

    /** Removes this very listener object. */
    public void delPacketListener(PacketListener l) {
        for (PacketListener p : packetListeners)
            if (p == l) packetListeners.remove(p);
    }

    public void addConnectionListener(ConnectionListener l) {
        connectionListeners.add(l);
    }

    private void write(Packet p) throws IOException {
        byte[] bytes = p.toString().getBytes(StandardCharsets.UTF_8);
        synchronized (writeLock) {
            out.write(bytes);
            out.flush();
        }
    }

    private static List<Packet> split(Packet packet) {
        List<Packet> list = new ArrayList<Packet>();
        if (packet instanceof InfoQuery && "set".equals(packet.type) && ((InfoQuery) packet).extensions.size() == 1
                && ((InfoQuery) packet).extensions.get(0) instanceof Roster) {
            Enumeration<RosterItem> items = ((Roster) ((InfoQuery) packet).extensions.get(0)).items();
            while (items.hasMoreElements()) {
                InfoQuery iq = new InfoQuery();
                iq.type = "set";
                iq.identifier = list.isEmpty() ? packet.identifier : InfoQueryBuilder.nextId();
                Vector<RosterItem> one = new Vector<RosterItem>();
                one.add(items.nextElement());
                iq.extensions.add(new Roster(one));
                list.add(iq);
            }
            if (list.size() > 1) return list;
            list.clear();
        }
        list.add(packet);
        return list;
    }

    private void fire(ConnectionEvent.EState state) {
        ConnectionEvent event = new ConnectionEvent(this, state);
        for (ConnectionListener l : connectionListeners) {
            try {
                l.connectionChanged(event);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** The link went away: close it and tell the listeners once. */
    private void lost() {
        if (!open.compareAndSet(true, false)) return;
        close();
        fire(ConnectionEvent.EState.DISCONNECTED);
    }

    private void close() {
        try {
            if (socket != null) socket.close();
            else in.close(); // the tunnel's owner closes the tunnel itself
        } catch (IOException e) {
            // already closed
        }
    }

    private void startReader() {
        Thread t = new Thread(this::read, "jabberbeans-reader");
        t.setDaemon(true);
        t.start();
    }

    private void read() {
        try {
            XMLInputFactory f = XMLInputFactory.newInstance();
            f.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            f.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
            XMLStreamReader r = f.createXMLStreamReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            Deque<XMLElement> stack = new ArrayDeque<XMLElement>();
            boolean inStream = false;
            while (r.hasNext()) {
                int event = r.next();
                if (event == XMLStreamConstants.START_ELEMENT) {
                    if (!inStream) {
                        inStream = true;
                        sessionID = r.getAttributeValue(null, "id");
                        continue;
                    }
                    XMLElement e = new XMLElement(r);
                    if (!stack.isEmpty()) stack.peek().children.add(e);
                    stack.push(e);
                } else if (event == XMLStreamConstants.END_ELEMENT) {
                    if (stack.isEmpty()) break; // </stream:stream>
                    XMLElement e = stack.pop();
                    if (stack.isEmpty()) {
                        if (STREAMS_NS.equals(e.ns) && e.name.equals("error")) break;
                        dispatch(e);
                    }
                } else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA
                        || event == XMLStreamConstants.SPACE) {
                    if (!stack.isEmpty()) stack.peek().children.add(r.getText());
                }
            }
        } catch (XMLStreamException | RuntimeException e) {
            if (open.get()) e.printStackTrace();
        }
        lost();
    }

    private void dispatch(XMLElement e) {
        Packet p = toPacket(e);
        if (p == null) return;
        PacketEvent event = new PacketEvent(this, p);
        for (PacketListener l : packetListeners) {
            try {
                l.receivedPacket(event);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }

    /** Message, Presence or InfoQuery from a received stanza; null for anything else. */
    static Packet toPacket(XMLElement e) {
        ContentPacket p;
        if (e.name.equals("message")) p = new Message();
        else if (e.name.equals("presence")) p = new Presence();
        else if (e.name.equals("iq")) p = new InfoQuery();
        else return null;
        p.to = e.attr("to") == null ? null : JID.fromString(e.attr("to"));
        p.from = e.attr("from") == null ? null : JID.fromString(e.attr("from"));
        p.type = e.attr("type");
        p.identifier = e.attr("id");
        for (Object o : e.children) {
            if (!(o instanceof XMLElement)) continue;
            XMLElement c = (XMLElement) o;
            boolean own = c.ns.equals(e.ns);
            if (own && c.name.equals("error")) {
                p.errorCode = c.attr("code");
                p.errorXML = c.toXML(e.ns);
                XMLElement text = c.child("text");
                p.errorText = text != null ? text.text() : c.text().isEmpty() ? null : c.text();
            } else if (own && p instanceof Message && c.name.equals("subject")) {
                ((Message) p).subject = c.text();
            } else if (own && p instanceof Message && c.name.equals("body")) {
                ((Message) p).body = c.text();
            } else if (own && p instanceof Message && c.name.equals("thread")) {
                ((Message) p).thread = c.text();
            } else if (own && p instanceof Presence && c.name.equals("show")) {
                ((Presence) p).show = c.text();
            } else if (own && p instanceof Presence && c.name.equals("status")) {
                ((Presence) p).status = c.text();
            } else if (own && p instanceof Presence && c.name.equals("priority")) {
                ((Presence) p).priority = c.text();
            } else if (p instanceof InfoQuery && c.ns.equals("jabber:iq:roster") && c.name.equals("query")) {
                p.extensions.add(toRoster(c));
            } else {
                p.extensions.add(new UnknownExtension(c.toXML(null)));
            }
        }
        return p;
    }

    private static Extension toRoster(XMLElement query) {
        Vector<RosterItem> items = new Vector<RosterItem>();
        for (Object o : query.children) {
            if (!(o instanceof XMLElement) || !((XMLElement) o).name.equals("item")) continue;
            XMLElement item = (XMLElement) o;
            Vector<String> groups = new Vector<String>();
            for (Object g : item.children)
                if (g instanceof XMLElement && ((XMLElement) g).name.equals("group")) groups.add(((XMLElement) g).text());
            items.add(new RosterItem(JID.fromString(item.attr("jid")), item.attr("name"), item.attr("subscription"),
                    item.attr("ask"), groups));
        }
        return new Roster(items);
    }
}
