/*
 * Static helpers for a Jabber client built on jabberbeans. They open a plain, SSL or
 * HTTP-tunnelled ConnectionBean, log in with a plain-password or SHA1-digest auth query, fetch and
 * update the roster, send presence and chat messages, and find extensions by a namespace substring
 * in their XML. Ports, the retry count and the timestamp toggle are static fields shared by all
 * callers, so a setter changes every later call. The expected order is connect, then login on the
 * returned bean, then roster, presence and message calls. The send methods write to a connection
 * the caller supplies, and none of them closes it.
 */
package shared;

import com.zalvirio.httptunnel.client.HttpTunnel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.ConnectionBeanSSL;
import org.jabber.jabberbeans.ConnectionListener;
import org.jabber.jabberbeans.ContentPacket;
import org.jabber.jabberbeans.Extension.Extension;
import org.jabber.jabberbeans.Extension.IQAuthBuilder;
import org.jabber.jabberbeans.Extension.MessageExtension;
import org.jabber.jabberbeans.Extension.QueryExtension;
import org.jabber.jabberbeans.Extension.RosterBuilder;
import org.jabber.jabberbeans.IQBean;
import org.jabber.jabberbeans.InfoQuery;
import org.jabber.jabberbeans.InfoQueryBuilder;
import org.jabber.jabberbeans.Message;
import org.jabber.jabberbeans.MessageBuilder;
import org.jabber.jabberbeans.PacketListener;
import org.jabber.jabberbeans.PresenceBuilder;
import org.jabber.jabberbeans.RosterBean;
import org.jabber.jabberbeans.RosterItem;
import org.jabber.jabberbeans.RosterListener;
import org.jabber.jabberbeans.XMLStreamHeaderBuilder;
import org.jabber.jabberbeans.util.JID;
import org.jabber.jabberbeans.util.SHA1Helper;

public class JbUser
{
    /**
     * Fixed pause after each successful connect, in milliseconds, before the connect methods
     * return, so a successful connect takes at least one second.
     */
    private static int CONNECTWAIT = 1000;  // milliseconds
    /**
     * Longest time login waits for the auth reply, in milliseconds (7.5 seconds).
     */
    private static int TIMEOUT = 7500;
    /**
     * Resource that login sends when the caller passes a null or empty resource.
     */
    private static final String kDefaultResource = "hs";
    /**
     * Plain port, used by the connect overloads that take no port when isSSL is false; setImPort
     * changes it for later connects only.
     */
    private static int DEFAULTPORT = 5222;
    /**
     * SSL port, picked instead of the plain port when isSSL is true.
     */
    private static int DEFAULTSSLPORT = 5223;
    /**
     * When true, buildMessage appends a timestamp extension to each message it builds, and
     * addTimestamp2Message rebuilds messages; when false, both leave messages alone.
     */
    private static boolean TIMESTAMPENABLED = false;
    public static final String UTF8 = "UTF-8";
    /**
     * Extra connect attempts: the loops run retry + 1 times, so 0 means one attempt and 2 means up
     * to three; a negative value runs no attempt and connect returns null.
     */
    private static int retry = 0;
    
    static Logger logger = Logger.getLogger(JbUser.class);

    static {
        // Builds the shared SHA1 helper once, at class load; if the constructor throws, only an
        // error is logged and helper stays null, and only digest logins use it.
        try {
            helper = new SHA1Helper();
        } catch(Exception e)
        {
            logger.error("SHA1Helper error: "+e.toString());
        }
    }

    public static int getImPort()
    {
        return DEFAULTPORT;
    }
    public static void setImPort(int port)
    {
        DEFAULTPORT = port;
    }

    public static int getImPortSSL()
    {
        return DEFAULTSSLPORT;
    }
    public static void setImPortSSL(int port)
    {
        DEFAULTSSLPORT = port;
    }

    public static boolean getImTimestampEnabled()
    {
        return TIMESTAMPENABLED;
    }
    public static void setImTimestampEnabled(boolean toggle)
    {
        TIMESTAMPENABLED = toggle;
    }

    /**
     * Declared after the static block that assigns it; because the declaration has no initializer,
     * the value set in that block is kept.
     */
    private static SHA1Helper helper;

    // overloaded interfaces;
    public static ConnectionBean connect(String host)
    {
        // The short overloads fill in null listeners and plain mode, and so end up on the plain
        // default port.
        return connect(host, null, null, false);
    }

    public static ConnectionBean connect(String host,
                                         PacketListener packetListener)
    {
        return connect(host, packetListener, null, false);
    }

    public static ConnectionBean connect(String host,
                                         ConnectionListener connectionListener)
    {
        return connect(host, null, connectionListener, false);
    }

    public static ConnectionBean connect(String host,
                                         PacketListener packetListener,
                                         ConnectionListener connectionListener)
    {
        return connect(host, packetListener, connectionListener, false);
    }

    public static ConnectionBean connect(String host,
                                         PacketListener packetListener,
                                         ConnectionListener connectionListener,
                                         boolean isSSL)
    {
        // Example: isSSL true uses DEFAULTSSLPORT (5223 unless it was changed), and false uses
        // DEFAULTPORT (5222).
        int port = (isSSL) ? DEFAULTSSLPORT : DEFAULTPORT;
        return connect(host, packetListener, connectionListener, isSSL, port);
    }   

    // return null to indicate connection failure;
    public static ConnectionBean connect(String host,
                                         PacketListener packetListener,
                                         ConnectionListener connectionListener,
                                         boolean isSSL, int port)
    {
        // Stays null when every attempt fails, which is how callers detect failure.
        ConnectionBean connection = null;
        // Each attempt makes a new bean and adds the listeners again, so a failed bean is dropped;
        // a failed attempt goes straight on to the next one with no delay.
        for (int i = 0; i < retry + 1; i++)
        {
            try {
                // The host name is resolved again on every attempt; an unknown host counts as one
                // failed attempt.
                InetAddress addr = InetAddress.getByName(host);
                connection = (isSSL) ? new ConnectionBeanSSL() :
                    new ConnectionBean();
    
                // Listeners are registered before the socket is opened, not after.
                if (packetListener != null)
                   connection.addPacketListener(packetListener);
    
                if (connectionListener != null)
                   connection.addConnectionListener(connectionListener);
    
                if (isSSL)
                {
                    logger.info("Attempt to connect to IM Server WITH SSL ...");
                    ((ConnectionBeanSSL) connection).connect(addr, port);
                }
                else
                {
                    logger.info("Attempt to connect to IM Server WITHOUT SSL ...");
                    connection.connect(addr, port);
                }
                // An interrupt during this pause is handled below, where the bean is already open.
                Thread.sleep(CONNECTWAIT);
                logger.info("Connected to IM Server: " + addr + " : with SSL: " + isSSL);
                // The first success ends the loop, so a value of retry only matters after
                // failures.
                break;  // break if connected;
            } catch(UnknownHostException e) {
                logger.error("DNS error in finding IM Server: " + host + ": " + e.toString());
                connection = null;
            } catch(java.lang.InterruptedException e) {
                logger.error("Fatal Error: wait to connect with IM server interrupted : ");
                logger.error(e.toString());
                // Only the sleep throws InterruptedException, and it runs after the bean is
                // assigned, so connection is non-null here; the interrupt flag is set again for
                // the caller, and no further attempt is made.
                connection.disconnect();
                connection = null;
                Thread.currentThread().interrupt();
                break;
            } catch(IOException e) {
                // An IO failure from connect discards the bean and moves on to the next attempt.
                logger.error("IO error in trying to connect to: " + host + ": " + e.toString());
                connection = null;
            } 
        }
        return connection;

    }

    /**
     * Uses the same retry loop as the socket overloads, but reads and writes the tunnel's streams,
     * and also sends the opening XML stream header itself, addressed to the tunnel host with the
     * jabber:client namespace, before the CONNECTWAIT pause.
     */
    public static ConnectionBean connect(HttpTunnel httpTunnel,
                                         PacketListener packetListener,
                                         ConnectionListener connectionListener)
    {
        ConnectionBean connection = null;
        for (int i = 0; i < retry + 1; i++)
        {
            try {
                connection = new ConnectionBean();
                if (packetListener != null)
                   connection.addPacketListener(packetListener);
    
                if (connectionListener != null)
                   connection.addConnectionListener(connectionListener);
    
                // connect using http tunneled streams;
                connection.connect(httpTunnel.getInputStream(),
                                   httpTunnel.getOutputStream());
    
                logger.debug( "Connected via http tunnel:" + httpTunnel);
                // The tunnel's host name becomes the to-address of the stream header.
                String host = httpTunnel.getHost();
                XMLStreamHeaderBuilder builder = new XMLStreamHeaderBuilder();
                builder.setToAddress(new JID(host));
                builder.setXMLNS("jabber:client");
                connection.send(builder.build());
                Thread.sleep(CONNECTWAIT);
                logger.info("Initial connect packet sent");
                break;
            } catch(java.lang.InterruptedException e) {
                logger.error("Fatal Error: wait to connect with IM server interrupted" + e.getMessage());
                // The bean was created before anything here could throw, so disconnect acts on a
                // real bean; the interrupt flag is restored and no retry follows.
                connection.disconnect();
                connection = null;
                Thread.currentThread().interrupt();
                break;
            } catch(IOException e) {
                 logger.error("IO error in trying to connect to IM Server " + e.getMessage());
                 connection = null;
            } 
        }
        return connection;
    }   

    // return false if the auth request could not be built or sent;
    public static boolean login(String userID, String password, String resource, ConnectionBean connection)
    {
        return login(userID, password, resource, connection, false);
    }

    /**
     * Sends one auth IQ of type set and returns true only if a permit arrives within TIMEOUT and
     * the listener's getResult is true. Every early exit returns false: a missing session ID in
     * digest mode, a build failure, or an interrupt.
     */
    public static boolean login(String userID, String password, String resource, ConnectionBean connection, boolean useSHA1)
    {
        boolean success = false;  // return value;
    
        final Object lock = new Object();
        // The semaphore starts with zero permits and is handed only to the listener below, so
        // tryAcquire can succeed only through that listener.
        Semaphore sem = new Semaphore(0);
    
        InfoQueryBuilder iqBuilder = new InfoQueryBuilder();
        IQAuthBuilder iqAuthBuilder = new IQAuthBuilder();
        iqBuilder.setType("set");
        iqAuthBuilder.setUsername(userID);
    
        // Plain mode puts the password into the query as given.
        if (!useSHA1)
            iqAuthBuilder.setPassword(password);
        else
        {
            // Polls the session ID once a second, up to 15 sleeps; an ID already present skips the
            // wait, and an interrupt during a sleep is swallowed so the loop goes on.
            String sessionID = connection.getSessionID();
            // wait for sessionID establishment -- no more than 15 sec;
            for (int j = 0; j < 15; j++) {
                if (sessionID != null) break;
                try {
                    Thread.sleep(1000);
                } catch(java.lang.Exception e) {}
                sessionID = connection.getSessionID();
                logger.debug("SHA1 loop: " + j);
            }
            // The digest combines the session ID and the password through the shared helper.
            if (sessionID != null)
                iqAuthBuilder.setSHA1Digest(helper.digest(sessionID, password));
            else
            {
                // digest cannot be built without a sessionID;
                logger.warn("failure: digest requires non-null sessionID");
                // Returns false without sending anything, because the digest cannot be formed.
                return success;
            }
        }
    
        // A null or empty resource falls back to kDefaultResource.
        if (resource != null && !resource.equals(""))
            iqAuthBuilder.setResource(resource);
        else
            iqAuthBuilder.setResource(kDefaultResource);
    
        // A failure here returns before any listener is registered, so there is nothing to clean
        // up.
        try {
            iqBuilder.addExtension((QueryExtension) iqAuthBuilder.build());
        } catch(InstantiationException e) {
            logger.error("Fatal error on auth object build: ");
            logger.error(e.toString());
            return success;
        }
    
        IQPacketListener packetListener = null;
        try {
            InfoQuery iqPacket = (InfoQuery) iqBuilder.build();
            // The listener gets this packet's identifier and is registered before send, so a reply
            // that arrives at once still finds it in place.
            packetListener = new IQPacketListener(sem, iqPacket.getIdentifier());
            connection.addPacketListener(packetListener);
            connection.send(iqPacket);
    
            // The wait is bounded: it ends when a permit is released or after TIMEOUT ms (7500L
            // here), whichever comes first.
            boolean acquire = sem.tryAcquire(new Integer(TIMEOUT).longValue(), TimeUnit.MILLISECONDS);
            logger.debug("semaphore wait is over: acquire:" + acquire);
            logger.debug("semaphore wait is over: result: " + packetListener.getResult());
            // Both conditions are required: on a timeout, acquire is false and login fails
            // whatever getResult reports.
            success = acquire && packetListener.getResult();
            // remove the listener once the reply wait is over
            connection.delPacketListener(packetListener);
            logger.debug("remove listener for iq packet: id:" + iqPacket.getIdentifier());
        } catch(InterruptedException e) {
            logger.error("login to jabber server interrupted: ");
            logger.error(e.toString());
            // On interrupt, the listener is removed so it does not stay on the connection; the
            // flag is restored and false is returned.
            connection.delPacketListener(packetListener);
            Thread.currentThread().interrupt();
            return success;
        } catch(InstantiationException e) {
            logger.error("build failure: IQ object build: ");
            logger.error(e.toString());
            return success;
        }
        return success;
    }

    // overloaded interfaces for roster management;
    // get roster;
    public static void getRoster(ConnectionBean con)
    {
        // Sends the roster request and returns at once, without waiting for the reply.
        getRoster(con, null);
    }

    // get roster;
    public static void getRoster(ConnectionBean con, RosterListener listener)
    {
        InfoQueryBuilder iqBuilder = new InfoQueryBuilder();
        // The RosterBean is tied to an IQBean on the same connection and given the listener, but
        // no reference to it is kept after return.
        IQBean iqB = new IQBean(con);
        RosterBean rosterB = new RosterBean();
        rosterB.setIQBean(iqB);
        if (listener != null)
            rosterB.addRosterListener(listener);

        try {
            RosterBuilder rosterBuilder = new RosterBuilder();
            rosterBuilder.setIQRoster(true);
            iqBuilder.reset();
            iqBuilder.setType("get");
            iqBuilder.addExtension(rosterBuilder.build());
            con.send(iqBuilder.build());
        } catch(java.lang.InstantiationException e) {
            logger.error("Fatal error - cannot build roster request.");
        }
    }

    // update roster for one roster item;
    public static void updateRoster(ConnectionBean con, RosterItem rItem)
    {
        // A null item is logged and nothing is sent.
        if (rItem == null)
        {
            logger.warn("There are no roster items for sending to IM server");
            return;
        }
        InfoQueryBuilder iqBuilder = new InfoQueryBuilder();
        IQBean iqB = new IQBean(con);
        RosterBean rosterB = new RosterBean();
        rosterB.setIQBean(iqB);
        try {
            RosterBuilder rosterBuilder = new RosterBuilder();
            // One item goes into a single set IQ; a build failure is only logged.
            rosterBuilder.addRosterItem(rItem);
            rosterBuilder.setIQRoster(true);
            iqBuilder.reset();
            iqBuilder.setType("set");
            iqBuilder.addExtension(rosterBuilder.build());
            con.send(iqBuilder.build());
        } catch(java.lang.InstantiationException e) {
            logger.error("Fatal error - cannot build roster request.");
        }
    }

    // update roster;
    public static void updateRoster(ConnectionBean con, Vector rosterVec)
    {
        // A null or empty vector is logged and nothing is sent.
        if (rosterVec == null || rosterVec.isEmpty())
        {
            logger.warn("There are no roster items for sending to IM server");
            return;
        }
        InfoQueryBuilder iqBuilder = new InfoQueryBuilder();
        IQBean iqB = new IQBean(con);
        RosterBean rosterB = new RosterBean();
        rosterB.setIQBean(iqB);
        RosterBuilder rosterBuilder = new RosterBuilder();
        rosterBuilder.setIQRoster(true);
        // Each element is cast to RosterItem outside the try, so an element of another type throws
        // ClassCastException to the caller; all items go into one set IQ.
        for (Enumeration e = rosterVec.elements(); e.hasMoreElements();)
        {
            RosterItem rItem = (RosterItem) e.nextElement();
            rosterBuilder.addRosterItem(rItem);
        }
        try {
            iqBuilder.reset();
            iqBuilder.setType("set");
            iqBuilder.addExtension(rosterBuilder.build());
            con.send(iqBuilder.build());
        } catch(java.lang.InstantiationException e) {
            logger.error("Fatal error - cannot build roster request" + e);
        }
    }

    public static void sendPresence(ConnectionBean con)
    {
        // A bare presence with no address, type or status.
        PresenceBuilder pb = new PresenceBuilder();
        try {
            con.send(pb.build());
        } catch(InstantiationException e) {
            logger.error("Fatal Error on presence object build:" + e.toString());
            return;
        }
    }

    // use the following protocol syntax:
    // <presence to="JID"><status>StateShow</status></presence>
    // <presence to="JID" type="unavailable"><status>StateShow</status></presence>
    public static void sendPresence(ConnectionBean con,
                                    JID toAddress,
                                    String presenceType,
                                    String stateShow,
                                    String statusMsg)
    {
        // Each null argument is left unset, so for example a null presenceType gives a presence
        // with no type attribute.
        PresenceBuilder pb = new PresenceBuilder();
        if (toAddress != null) pb.setToAddress(toAddress);
        if (presenceType != null) pb.setType(presenceType);
        if (stateShow != null) pb.setStateShow(stateShow);
        if (statusMsg != null) pb.setStatus(statusMsg);
        try {
            con.send(pb.build());
        } catch(InstantiationException e) {
            logger.error("Fatal Error on presence object build:" + e.toString());
            return;
        }
    }

    // calls for IM message transaction;
    public static void sendMessage(ConnectionBean con,
                                   JID toAddress,
                                   String messageBody)
    {
        // Each shorter overload passes null for the trailing arguments, and all of them end in the
        // eight-argument form.
        sendMessage(con, toAddress, messageBody, null, null, null);
    }

    public static void sendMessage(ConnectionBean con,
                                   JID toAddress,
                                   String messageBody,
                                   JID fromAddress)
    {
        sendMessage(con, toAddress, messageBody, fromAddress, null, null);
    }

    public static void sendMessage(ConnectionBean con,
                                   JID toAddress,
                                   String messageBody,
                                   JID fromAddress,
                                   String messageSubject)
    {
        sendMessage(con, toAddress, messageBody, fromAddress, messageSubject, null);
    }

    public static void sendMessage(ConnectionBean con,
                                   JID toAddress,
                                   String messageBody,
                                   JID fromAddress,
                                   String messageSubject,
                                   String messageType)
    {
        sendMessage(con, toAddress, messageBody, fromAddress, messageSubject, messageType, null);
    }

    public static void sendMessage(ConnectionBean con,
                                   JID toAddress,
                                   String messageBody,
                                   JID fromAddress,
                                   String messageSubject,
                                   String messageType,
                                   String messageCharset)
    {
        sendMessage(con, toAddress, messageBody, fromAddress, messageSubject, messageType, messageCharset, null);
    }

    public static void sendMessage(ConnectionBean con,
                                   JID toAddress,
                                   String messageBody,
                                   JID fromAddress,
                                   String messageSubject,
                                   String messageType,
                                   String messageCharset,
                                   Extension msgExt)
    {
        // buildMessage returns null when the packet cannot be built; that case is logged and
        // nothing is sent.
        Message msg = buildMessage(toAddress, messageBody,
                                   fromAddress, messageSubject,
                                   messageType, messageCharset, msgExt);

        if ( msg != null )
        {
            con.send(msg);
        } else {
            logger.error("Error: msg is null: cannot send");
        }
    }

    /**
     * Builds a message without sending it. The body is URL-encoded in charSet (UTF-8 when null),
     * so "a b&c" becomes "a+b%26c", while the subject is passed unchanged. The caller's extension
     * comes first and the timestamp comes after it. Returns null if the build fails.
     */
    public static Message buildMessage(JID toAddress,
                                       String messageBody,
                                       JID fromAddress,
                                       String messageSubject,
                                       String messageType,
                                       String charSet,
                                       Extension msgExt)
    {
        Message msg = null;
        String localBody = messageBody;
        String localSubj = messageSubject;

        // Reassigns the parameter, so the encoder always gets a charset name.
        if ( charSet == null ) charSet = JbUser.UTF8;  // default;

        try {
            // A null body stays null; with an unsupported charset, the error is logged and the
            // body is sent unencoded.
            localBody = (messageBody!=null)?URLEncoder.encode (messageBody, charSet):localBody;
        } catch(UnsupportedEncodingException ex) {
            logger.error("Encoding Exception: " + ex);
        }

        MessageBuilder msgBuilder = new MessageBuilder();
        // The to-address is set even when it is null, unlike the optional fields below.
        msgBuilder.setToAddress(toAddress);
        msgBuilder.setBody(localBody);

        if (fromAddress != null)
            msgBuilder.setFromAddress(fromAddress);

        // The test is on messageSubject, but the value set is localSubj, which holds the same
        // unencoded subject.
        if (messageSubject != null)
            msgBuilder.setSubject(localSubj);

        if (messageType != null)
            msgBuilder.setType(messageType);

        if (msgExt != null)
            msgBuilder.addExtension(msgExt);

        // The timestamp is added only while the global toggle is on, and only if it could be
        // built.
        if (TIMESTAMPENABLED)
        {
            Extension ext = buildXTimestamp();
            if ( ext != null )
                msgBuilder.addExtension(ext);
        }

        try
        {
            msg = (Message) msgBuilder.build();
        } catch(InstantiationException e) {
            logger.error("Error creating message packet: ");
            logger.error(e.toString());
        }
        return msg;
    }

    /**
     * Returns null when the timestamp builder fails; every caller here checks for null before
     * adding the result.
     */
    public static Extension buildXTimestamp()
    {
        Extension msgExt = null;

        XTimestampBuilder builder = new XTimestampBuilder();
        try {
              msgExt = (MessageExtension) builder.build();
        } catch(InstantiationException e) {
              logger.error("Error creating timestamp extension: ");
              logger.error(e.toString());
        }

        return msgExt;
    }

    /**
     * Returns msg itself when timestamps are off. Otherwise it builds a new Message with the same
     * non-null header fields and extensions, drops every existing timestamp extension and appends
     * one fresh timestamp, so repeated calls never stack timestamps. Returns null if the build
     * fails; a null msg throws when timestamps are on.
     */
    public static Message addTimestamp2Message(Message msg)
    {
        if (!TIMESTAMPENABLED) return msg;
        
        String subj = msg.getSubject();
        String body = msg.getBody();
        JID toAddress = msg.getToAddress();
        JID fromAddress = msg.getFromAddress();
        String identifier = msg.getIdentifier();
        String msgtype = msg.getType();
        String errorcode = msg.getErrorCode();
        String error = msg.getErrorText();
        String thread = msg.getThread();

        MessageBuilder msgBuilder = new MessageBuilder();
        if ( body != null )
            msgBuilder.setBody(body);
        if ( subj != null )
            msgBuilder.setSubject(subj);
        if ( toAddress != null )
            msgBuilder.setToAddress(toAddress);
        if ( fromAddress != null )
            msgBuilder.setFromAddress(fromAddress);
        if ( identifier != null)
            msgBuilder.setIdentifier(identifier);
        if ( msgtype != null)
            msgBuilder.setType(msgtype);
        if ( errorcode != null)
            msgBuilder.setErrorCode(errorcode);
        if ( error != null)
            msgBuilder.setErrorText(error);
        if ( thread != null)
            msgBuilder.setThread(thread);

        // Null entries in the extension enumeration are skipped.
        Enumeration msgenum = msg.Extensions();
        while (msgenum.hasMoreElements()) {
            Extension msgExt = (Extension) msgenum.nextElement();
            
            if ( msgExt == null ) continue;
            String extStr = msgExt.toString();
            // Timestamps are recognised by a substring of their serialized XML.
            if ( isXTimestamp(extStr) ) continue;

            msgBuilder.addExtension(msgExt);
        }

        // The new timestamp always goes last, after the kept extensions.
        Extension msgExt = buildXTimestamp();
        if ( msgExt != null )
            msgBuilder.addExtension(msgExt);

        Message msgtmp = null;
        try {
            msgtmp = (Message) msgBuilder.build();
        } catch(InstantiationException e) {
            logger.error("Error creating message packet: ");
            logger.error(e.toString());
        }
        return msgtmp;
    }

    // return null if not found
    public static String getXTimestamp(ContentPacket cp)
    {
        // Walks the extensions in order and returns the XML text of the first one containing the
        // timestamp namespace; it returns null when none matches or when Extensions() is null.
        Extension msgExt = null;
        boolean found = false;

        if ( cp.Extensions() != null )
        {
            Enumeration msgExtEnum = cp.Extensions();
            while ( msgExtEnum.hasMoreElements() )
            {
                msgExt = (Extension) msgExtEnum.nextElement();
                if ( isXTimestamp(msgExt.toString()) )
                {
                    found = true;
                    break;
                }
            }
        }
        // The flag matters because, after a loop with no match, msgExt still holds the last
        // extension scanned.
        return (!found) ? null : msgExt.toString();
    }

    public static String getXSession(ContentPacket cp)
    {
        // Same scan as getXTimestamp, but it matches the session namespace instead.
        Extension msgExt = null;
        boolean found = false;

        if ( cp.Extensions() != null )
        {
            Enumeration msgExtEnum = cp.Extensions();
            while ( msgExtEnum.hasMoreElements() )
            {
                msgExt = (Extension) msgExtEnum.nextElement();
                if ( isXSession(msgExt.toString()) )
                {
                    found = true;
                    break;
                }
            }
        }
        return (!found) ? null : msgExt.toString();
    }

    public static String getXCommand(ContentPacket cp)
    {
        // Same scan as getXTimestamp, but it matches the command namespace instead.
        Extension msgExt = null;
        boolean found = false;

        if ( cp.Extensions() != null )
        {
            Enumeration msgExtEnum = cp.Extensions();
            while ( msgExtEnum.hasMoreElements() )
            {
                msgExt = (Extension) msgExtEnum.nextElement();
                if ( isXCommand(msgExt.toString()) )
                {
                    found = true;
                    break;
                }
            }
        }
        return (!found) ? null : msgExt.toString();
    }

    /**
     * Takes effect on the next connect call; r gives r + 1 attempts, and there is no range check.
     */
    public static void setRetry(int r)
    {
        retry = r;
    }

    public static int getRetry()
    {
        return retry;
    }

    /**
     * A plain substring test on the whole string, so the namespace matches anywhere in the text,
     * including inside attribute values or element text; a null string throws.
     */
    public static boolean isXSession(String xml)
    {
        String match = "http://zalvirio.com/protocol/session";
        return (xml.indexOf(match) != -1);
    }
    
    public static boolean isXTimestamp(String xml)
    {
        // Matches the timestamp namespace that getXTimestamp and addTimestamp2Message use to find
        // timestamp extensions.
        String match = "http://jabber.org/protocol/timestamp#user";
        return (   xml.indexOf(match) != -1 );
    }

    public static boolean isXCommand(String xml)
    {
        String match = "http://zalvirio.com/protocol/command";
        return (xml.indexOf(match) != -1);
    }

}
