package shared;

import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.InfoQuery;
import org.jabber.jabberbeans.Packet;
import org.jabber.jabberbeans.PacketEvent;
import org.jabber.jabberbeans.PacketListener;

/**
 * This class is used to listen for the response info to
 * jabber iq packets.
 *
 */
public class IQPacketListener implements PacketListener {

    private String id = null;
    private Semaphore sema = null;
    private boolean result = false;

    Logger logger = Logger.getLogger(this.getClass().getName());

    public IQPacketListener(Semaphore sema) {
        this(sema, null);
    }
    public IQPacketListener(Semaphore sema, String id) {
        if(sema != null) this.sema = sema;
        if(id != null) this.id = id;

    }
    public String getID() {
        return id;
    }
    public void setID(String id) {
        this.id = id;
    }
    /**
     * @return the result
     */
    public boolean getResult() {
        return result;
    }
    /**
     * @param result the result to set
     */
    public void setResult(boolean result) {
        this.result = result;
    }
    /**
     * The packet event associated with infoqueries can indicate
     * the results from a failed authentication attempt.
     * @param evt PacketEvent
     */
    public void receivedPacket(PacketEvent evt) {
        Packet p = evt.getPacket();
        logger.debug(p);

        if (p instanceof InfoQuery) {
            InfoQuery iq = (InfoQuery) p;
            if(id != null &&  id.equals(iq.getIdentifier())) {
                if(iq.getType().equals("result")) {
                    logger.debug("Successful response to id: "+id);
                    setResult(true);
                    sema.release();
                    logger.debug("notify issued");
                } else {
                    logger.debug("login failed");
                }
            }
        }
    }

    public void sentPacket(PacketEvent evt) {
        // ignore this event
    }

    public void sendFailed(PacketEvent evt) {
        // ignore this event
    }

}
