// Replacement for the JabberBeans library, written from the console's calls (called members only).
package org.jabber.jabberbeans.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Digest for jabber:iq:auth (XEP-0078): lowercase hex of SHA-1(stream id + password). */
public class SHA1Helper {

    private final MessageDigest sha1;

    public SHA1Helper() throws InstantiationException {
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new InstantiationException(e.toString());
        }
    }

    public synchronized String digest(String streamId, String password) {
        byte[] d = sha1.digest((streamId + password).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
