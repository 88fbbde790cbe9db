package shared;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.InfoQuery;
import org.jabber.jabberbeans.Packet;
import org.jabber.jabberbeans.PacketEvent;
import org.jabber.jabberbeans.PacketListener;

/**
 * Implements the PacketListener interface (part of the Jabberbeans tool kit).
 * This object "listens" to incoming and outgoing Jabber packets and writes
 * them to a log file.
 * 
 * @see PacketListener
 * @see PacketEvent
 */
public class PacketLogger implements PacketListener {

	/*-------------------------------------------------------------------------------*/
	/* Compile time constants */
	/*-------------------------------------------------------------------------------*/

	/** packet received flag */
	private static final String PACKET_RECD = "++RECD:";

	/** packet sent flag */
	private static final String PACKET_SENT = "--SENT:";

	/** send failed flag */
	private static final String PACKET_SENDFAILED = "--SENDFAILED:";

	/** start logging label */
	private static final String STARTLOGGING = "LOGGING STARTED  ";

	/** authentication tag */
	private static final String AUTH = "jabber:iq:auth";

	/** password tag to be found in packet */
	private static final String PWDTAGSTART = "<password>";

	/** password end tag to be found in a packet */
	private static final String PWDTAGEND = "</password>";

	/** character to use in masking passwords in logs */
	private static final char MASK = '#';

	/** timestamp format: yyyy-MM-dd HH:mm:ss:SSS */
	private static final SimpleDateFormat TSFORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss:SSS");

	/** Logger object */
	private Logger logger;

	/*-------------------------------------------------------------------------------*/
	/* Methods */
	/*-------------------------------------------------------------------------------*/

	/**
	 * Constructor. Instantiates and initializes a Logger object.
	 * 
	 * @param loggerName name of the logger to log packets to
	 */
	public PacketLogger(String loggerName) {
		// log4j hands back the same Logger for the same name, so every PacketLogger built with one
		// name writes to one log.
		logger = Logger.getLogger(loggerName);
		logger.info(STARTLOGGING);
	}

	/**
	 * Method receivedPacket: called by the Jabberbeans library whenever a packet
	 * is received from the hub (i.e. from the jabber server). The packet is
	 * found inside the PacketEvent object passed to us. The packet is written
	 * out to the log file. Variant of Listener method.
	 * 
	 * @param event (i.e.) the packet we received
	 */
	@Override
	public void receivedPacket(PacketEvent event) {
		Packet packet = event.getPacket();
		String packetStr;

		// The prefix marks the direction, so received and sent packets can be told apart in a
		// single log.
		packetStr = PACKET_RECD + packet;
		logger.info(packetStr);
	}

	/**
	 * Method sentPacket: called by the Jabberbeans library whenever a packet is
	 * sent to the hub (i.e. to the jabber server). The packet is found inside
	 * the PacketEvent object passed to us. The packet is written out to the log.
	 * VARIANT of Listener method.
	 * 
	 * @param event (i.e.) the packet we sent
	 */
	public void sentPacket(PacketEvent event) {

		Packet packet = event.getPacket();
		String packetStr;

		packetStr = packet.toString();
		// Only auth queries are masked; every other packet is logged exactly as its toString()
		// gives it.
		if (isAuthPacket(packet))
			packetStr = maskPassword(packet);
		// The prefix is added after masking, so the mask indices are counted against the bare
		// packet text.
		packetStr = PACKET_SENT + packetStr;
		logger.info(packetStr);

	}

	/**
	 * Method sendFailed: called by the Jabberbeans library when it fails to send
	 * a packet to the hub (i.e. to the jabber server). The packet is found
	 * inside the PacketEvent object passed to us. The packet is written out to
	 * the log file. VARIANT of Listener method.
	 * 
	 * @param event (i.e.) the packet we sent
	 */
	public void sendFailed(PacketEvent event) {
		Packet packet = event.getPacket();
		String packetStr;

		packetStr = packet.toString();
		if (isAuthPacket(packet))
			packetStr = maskPassword(packet);
		packetStr = PACKET_SENDFAILED + packetStr;

		logger.info(packetStr);
	}

	/**
	 * Method maskPassword: replaces particular characters in a string with
	 * another character. Here, we specifically mask the password string inside
	 * a Jabber packet with the MASK character.
	 * 
	 * @param packet jabber packet whose password is masked
	 * @return String packet with MASK characters instead of password
	 */
	private String maskPassword(Packet packet) {
		int startIndex;
		int endIndex;
		String stripped;
		String string;
		char[] array;

		stripped = packet.toString().toLowerCase();
		string = packet.toString();
		// The tags are searched in a lower-cased copy, so a tag in any letter case is found. For
		// "<iq><password>abc</password>", the start is 4 + 10 = 14 and the end is 17, giving
		// "###". With no password tag the end is -1, so nothing is masked.
		startIndex = stripped.indexOf(PWDTAGSTART) + PWDTAGSTART.length();
		endIndex = stripped.indexOf(PWDTAGEND); // end tag itself is not masked
		array = string.toCharArray();
		// Each character in the range is replaced one for one, so the rest of the packet keeps its
		// positions.
		for (int i = 0; i < string.length(); i++) {
			if (i >= startIndex && i < endIndex) {
				array[i] = MASK;
			}

		}
		return new String(array);
	}

	/**
	 * Method isAuthPacket checks to see whether a given jabber packet is an
	 * authentication packet or not.
	 * 
	 * @param packet
	 * @return boolean -- true if it's an auth packet, false otherwise
	 */
	private boolean isAuthPacket(Packet packet) {

		// Both tests must hold: the packet is an InfoQuery, and the auth namespace appears
		// anywhere in its text, in any letter case.
		String stripped = packet.toString().toLowerCase();
		return packet instanceof InfoQuery
				&& stripped.indexOf(AUTH) != -1;
	}

	/**
	 * Method getTimestamp gets the current date/time and converts it into a
	 * "standard" timestamp format.
	 * 
	 * @return String standard-format timestamp
	 */
	private String getTimestamp() {
		Date now = new Date();
		String timestamp = "[" + TSFORMAT.format(now) + "] ";
		return timestamp;
	}

}
