// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans;

import java.util.Vector;

import org.jabber.jabberbeans.Extension.Extension;
import org.jabber.jabberbeans.util.JID;

/** Builds a Message; unset fields are left out of its XML. */
public class MessageBuilder {

    private JID to, from;
    private String type, identifier, errorCode, errorText, subject, body, thread;
    private final Vector<Extension> extensions = new Vector<Extension>();

    public MessageBuilder() {
    }

    public void setToAddress(JID to) {
        this.to = to;
    }

    public void setFromAddress(JID from) {
        this.from = from;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /** May be null: a MUC invitation has no body. */
    public void setBody(String body) {
        this.body = body;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public void addExtension(Extension extension) {
        extensions.add(extension);
    }

    public Packet build() throws InstantiationException {
        Message m = new Message();
        m.to = to;
        m.from = from;
        m.type = type;
        m.identifier = identifier;
        m.errorCode = errorCode;
        m.errorText = errorText;
        m.subject = subject;
        m.body = body;
        m.thread = thread;
        m.extensions.addAll(extensions);
        return m;
    }
}
