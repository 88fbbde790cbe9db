/*
 * Lays out a one-row status panel of labels for user, presence, company, admin, locale, SSL, link
 * and shop state. It turns those events into Status codes and shows each code's icon and
 * description. Two sources change the labels. Connection events set the user status, the link and,
 * on disconnect or failure, the admin label. Packets from the configured administrator set the
 * admin presence and the shop status.
 */
package support;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.ConnectionEvent;
import org.jabber.jabberbeans.ConnectionListener;
import org.jabber.jabberbeans.Message;
import org.jabber.jabberbeans.Packet;
import org.jabber.jabberbeans.PacketEvent;
import org.jabber.jabberbeans.PacketListener;
import org.jabber.jabberbeans.Presence;
import org.jabber.jabberbeans.util.JID;

import shared.InputUtil;
import shared.JIDUtil;
import shared.JbUser;
import shared.SystemUtil;
import shared.XCommand;

public class StatusBar extends JPanel implements ConnectionListener, PacketListener {
	private static final long serialVersionUID = 1L;
	/**
	 * SLASH separates user ID and resource in setUserID.
	 */
	private static final String 
		SLASH = " / ",
		// System data keys
		KEY_SSLLOCKICON = "SSL.Icon.Lock",
		KEY_TOOLTIPS = "StatusBar.ToolTips",
		KEY_CERTIFICATEACTION = "Certificate.Action",
		KEY_ADMINJID = "Admin.JID";

	private JLabel
		userID,
		userStatus,
		locale,
		ssl,
		admin,
		commLink,
		linkType,
		shopStatus,
		companyID;

	/**
	 * Parsed per instance from the StatusBar.ToolTips attribute. Indices 0 to 8 are read: 0, 1, 2,
	 * 4 and 5 in the constructor, 3 in setAdmin, and 6 to 8 in the link and shop setters. The list
	 * therefore needs at least nine entries.
	 */
	private String[] tooltips =
		InputUtil.parseStringArray((String) SystemDataBean.getAttribute(KEY_TOOLTIPS));

	/**
	 * Static, so the icon path attribute must exist before StatusBar is loaded.
	 */
	private static ImageIcon
		sslLockIcon = new ImageIcon(StatusBar.class.getResource((String) SystemDataBean.getAttribute(KEY_SSLLOCKICON)));
	
	/**
	 * Of these, only kPresenceTypeUnavailable is read in this class.
	 */
	private static final String
		kPresenceTypeOnline = "online",
		kPresenceTypeOffline = "offline",
		kPresenceTypeUnavailable = "unavailable",
		kPresenceTypeSubscribe = "subscribe",
		kPresenceTypeSubscribed = "subscribed",
		kPresenceTypeUnsubscribe = "unsubscribe",
		kPresenceTypeUnsubscribed = "unsubscribed",
		kPresenceTypeProbe = "probe",
		kPresenceTypeError = "error";

	
    static Logger logger = Logger.getLogger(StatusBar.class);

	public StatusBar() {
		super();
		setLayout(new GridBagLayout());
		setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		// One constraints object is reused for every label, and GridBagLayout keeps its own copy
		// at each add. Values such as weightx therefore carry forward until changed: admin and
		// locale keep weight 1, and ssl and the three link and shop labels get 0.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		userID = new JLabel();
		c.weightx = 2;
		userID.setToolTipText(tooltips[0]);
		userID.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		// Columns run left to right: userID 0–3, userStatus 4–5, companyID 6–7, admin 8, locale 9,
		// ssl 10, commLink 11, linkType 12, shopStatus 13.
		c.gridx = 0; c.gridy = 0; c.gridwidth = 4;
		add(userID, c);
		userStatus = new JLabel();
		c.weightx = 1;
		userStatus.setToolTipText(tooltips[1]);
		userStatus.setHorizontalAlignment(JLabel.CENTER);
		userStatus.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		c.gridx = 4; c.gridy = 0; c.gridwidth = 2;
		add(userStatus, c);
		companyID = new JLabel();
		c.weightx = 1;
		companyID.setToolTipText(tooltips[2]);
		companyID.setHorizontalAlignment(JLabel.CENTER);
		companyID.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		c.gridx = 6; c.gridy = 0; c.gridwidth = 2;
		add(companyID, c);
		// No tooltip here; setAdmin(int) sets one along with the icon.
		admin = new JLabel();
		admin.setHorizontalAlignment(JLabel.CENTER);
		admin.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		c.gridx = 8; c.gridy = 0; c.gridwidth = 1;
		add(admin, c);
		locale = new JLabel();
		locale.setToolTipText(tooltips[4]);
		locale.setHorizontalAlignment(JLabel.CENTER);
		locale.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		c.gridx = 9; c.gridy = 0; c.gridwidth = 1;
		add(locale, c);
		ssl = new JLabel();
		c.weightx = 0;
		ssl.setToolTipText(tooltips[5]);
		ssl.setHorizontalAlignment(JLabel.RIGHT);
		c.gridx = 10; c.gridy = 0; c.gridwidth = 1;
		add(ssl, c);
		// The certificate action is looked up on each release rather than at construction, so the
		// attribute may be set later. It runs only when the release ends a double click.
		ssl.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				MtbAbstractAction certificateAction =
					(MtbAbstractAction) SystemDataBean.getAttribute(KEY_CERTIFICATEACTION);
				if (e.getClickCount() == 2) certificateAction.doClick();
			}
		});
		// gridwidth stays 1 from the locale and ssl steps, so each of the last three labels takes
		// a single column.
		commLink = new JLabel();
		commLink.setHorizontalAlignment(JLabel.LEFT);
		c.gridx = 11; c.gridy = 0;
		add(commLink, c);
		linkType = new JLabel();
		linkType.setHorizontalAlignment(JLabel.LEFT);
		c.gridx = 12; c.gridy = 0;
		add(linkType, c);
		shopStatus = new JLabel();
		shopStatus.setHorizontalAlignment(JLabel.LEFT);
		c.gridx = 13; c.gridy = 0;
		add(shopStatus, c);
	}

	/**
	 * The resource part of the JID passes through SystemUtil.urlDecode before display.
	 */
	public void setUserID(JID jid) {
		userID.setText(JIDUtil.getUserID(jid) + SLASH + SystemUtil.urlDecode(jid.getResource()));
	}
    
	public void setCompanyID(String companyName) {
		companyID.setText(companyName);
	}
	
	public void setUserStatus(int status) {
		userStatus.setText(Status.getDescription(status));
		userStatus.setIcon(Status.getIcon(status));
	}
	
	public void setLocale(java.util.Locale loc) {
		locale.setText(loc.getDisplayName());
	}
	
	/**
	 * Passing false leaves any icon already set.
	 */
	public void setSSL(boolean encrypted) {
		if (encrypted) ssl.setIcon(sslLockIcon);
	}
	
	/**
	 * Sets icon and tooltip only; the admin label's text comes from setAdmin(String).
	 */
	public void setAdmin(int status) {
		admin.setIcon(Status.getIcon(status));
		admin.setToolTipText(tooltips[3] + " " + Status.getDescription(status));
	}
	
	public void setAdmin(String adminJID) {
		admin.setText(adminJID);
	}
	
	public void setCommLink(int status) {
		commLink.setIcon(Status.getIcon(status));
		commLink.setToolTipText(tooltips[6] + " " + Status.getDescription(status));
	}

	public void setLinkType(int status) {
		linkType.setIcon(Status.getIcon(status));
		linkType.setToolTipText(tooltips[7] + " " + Status.getDescription(status));
	}
        
	public void setShopStatus(int status) {
		shopStatus.setIcon(Status.getIcon(status));
		shopStatus.setToolTipText(tooltips[8] + " " + Status.getDescription(status));
	}
	
	// Connection listener
	public void connectionChanged(ConnectionEvent e) {
		logger.info("Connect changed");
		// Numeric connection states map as 2 connected, 1 connecting, 0 disconnected and -1
		// failed. Only disconnect and failure also reset the admin indicator.
		switch (e.getState().getValue()) {
			case 2: // connected
				logger.info("Connected");
				setUserStatus(Status.CONNECTED);
				setCommLink(Status.CONNECTED);
				break;
			case 0: // disconnected
				logger.info("Disconnected");
				setUserStatus(Status.DISCONNECTED);
				setCommLink(Status.DISCONNECTED);
				setAdmin(Status.DISCONNECTED);
				break;
			case 1: // connecting
				logger.info("Connecting...");
				setUserStatus(Status.CONNECTING);
				setCommLink(Status.CONNECTING);
				break;
			case -1: // connect failed
				logger.info("Connect failed");
				setUserStatus(Status.CONNECTFAILED);
				setCommLink(Status.CONNECTFAILED);
				setAdmin(Status.CONNECTFAILED);
				break;
			// Any unlisted state value is handled exactly like -1.
			default:
				logger.info("Connect failed");
				setUserStatus(Status.CONNECTFAILED);
				setCommLink(Status.CONNECTFAILED);
				setAdmin(Status.CONNECTFAILED);
		}
	}

	// Tracks the administrator's presence and shop status commands sent by the administrator.
	public void receivedPacket(PacketEvent e) {
		Packet packet = e.getPacket();
		if (packet instanceof Presence) {
			JID from = ((Presence) packet).getFromAddress();
			// Presence from any JID other than the Admin.JID attribute is ignored. The comparison
			// uses JID.equals(from, 3).
			if (!((JID) SystemDataBean.getAttribute(KEY_ADMINJID)).equals(from, 3))
				return;
			
			// Stays -1 when the type is neither absent nor "unavailable" and no show matches, and
			// then setAdmin is skipped.
			int status = -1;
			String jabberType = ((Presence) packet).getType();
			String jabberShow = ((Presence) packet).getStateShow(); // show parm

			if (jabberType == null)  // if no type, its available. a matching show refines it below.
				status = Status.CHAT;
			else if (jabberType.equals(kPresenceTypeUnavailable))  // the only unavailable variant we handle
				status = Status.UNAVAILABLE;
			// Worked cases: no type with show "away" becomes CHAT, then index 2, AWAY. Type
			// "unavailable" ignores any show. Type "subscribe" with show "dnd" becomes DND.
			if (jabberShow != null && !kPresenceTypeUnavailable.equals(jabberType))
				for (int i = 0; i < Status.shows.length; i++)
					if (Status.shows[i] != null && jabberShow.equals(Status.shows[i])) {
						status = i;
						break;
					}
			logger.debug("status: "+status);
			
			if (Status.isValidPresence(status))
				setAdmin(status);
		}
		// A separate check rather than an else, so a packet is handled by whichever instanceof
		// test matches.
		if (packet instanceof Message) {
			// The sender is checked here with JIDUtil.isAdmin, not with the Admin.JID attribute
			// used for presence.
			if ( !(JIDUtil.isAdmin(((Message)packet).getFromAddress())) )return;
			String xCommandStr = JbUser.getXCommand((Message)packet);
			if (xCommandStr == null) return;
			XCommand xCommand = new XCommand(xCommandStr);
			String command = xCommand.getID();
			String[] parms = xCommand.getParms();
			// The command ID is matched case-insensitively and only the first parameter is read:
			// shopstatus with OPEN selects SHOPOPEN. Other commands are ignored silently.
			if (command.equalsIgnoreCase("shopstatus")) {
				if (parms.length > 0) {
					if (parms[0].equalsIgnoreCase("open")) 
						setShopStatus(Status.SHOPOPEN);
					else if (parms[0].equalsIgnoreCase("close"))
						setShopStatus(Status.SHOPCLOSE);
					else
						logger.debug("shopstatus command error: illegal parameter:"+parms[0]);
				} else
					logger.debug("shopstatus command error: has 0 parameter");
			}
		}
	}

	/**
	 * Empty bodies that satisfy PacketListener; outgoing packets do not affect the bar.
	 */
	public void sentPacket(PacketEvent e) {
	}
	public void sendFailed(PacketEvent e) {
	}
}
