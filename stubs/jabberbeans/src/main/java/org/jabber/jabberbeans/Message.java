// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

import org.jabber.jabberbeans.util.XMLEscape;

/** A &lt;message/&gt; stanza. Serializable: the chat monitor receives it serialized. */
public class Message extends ContentPacket {

    private static final long serialVersionUID = 1L;

    String subject, body, thread;

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getThread() {
        return thread;
    }

    @Override
    void appendContent(StringBuffer sb) {
        XMLEscape.child(sb, "subject", subject);
        XMLEscape.child(sb, "body", body);
        XMLEscape.child(sb, "thread", thread);
    }

    @Override
    public String toString() {
        return toXML("message");
    }
}
