/*
 * Renders roster tree nodes: groups get folder-style or conference icons, and contacts get a
 * presence icon plus an HTML tooltip showing the JID and status text. The icon resources and the
 * offline-default flag are loaded once, when the class initializes, from paths stored in
 * SystemDataBean, and they are shared by every renderer instance. Each paint call first lets
 * DefaultTreeCellRenderer set its usual label state, then replaces the icon and tooltip.
 */
package core;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import shared.JIDUtil;

import support.SystemDataBean;

public class RosterTreeCellRenderer extends DefaultTreeCellRenderer {
  private static final long serialVersionUID = 1L;
  private static ImageIcon offlineIcon;
  private static ImageIcon onlineIcon;
  private static ImageIcon awayIcon;
  private static ImageIcon xaIcon;
  private static ImageIcon dndIcon;
  private static ImageIcon conferenceIcon;
  private static Icon unavailableIcon;
  /**
   * When true, unavailable contacts show the look-and-feel's default leaf icon instead of
   * offlineIcon.
   */
  private static boolean useOfflineDefault = true;
  /**
   * Per-instance flag; it only affects expanded groups that are not the root.
   */
  private boolean isConference = false;

  // key used to lookup global value
  private static final String KEY_OFFLINEICON = "Roster.Icon.Offline";
  // key used to lookup global value
  private static final String KEY_ONLINEICON = "Roster.Icon.Online";
  // key used to lookup global value
  private static final String KEY_AWAYICON = "Roster.Icon.Away";
  // key used to lookup global value
  private static final String KEY_XAICON = "Roster.Icon.Xa";
  private static final String KEY_DNDICON = "Roster.Icon.Dnd";
  private static final String KEY_USEOFFLINEDEFAULT =
      "Roster.Icon.UseOfflineDefault";
  private static final String KEY_CONFERENCEICON = "Roster.Icon.Conference";

  // presences
  private static final String kPresenceTypeOnline = "online";
  private static final String kPresenceShowChat = "chat";
  private static final String kPresenceShowEmpty = "";
  private static final String kPresenceShowAway = "away";
  private static final String kPresenceShowXa = "xa";
  private static final String kPresenceShowDnd = "dnd";

  // load icons for tree
  static {
    Class rosterTreeCellRendererClass = RosterTreeCellRenderer.class;
    offlineIcon = new ImageIcon(rosterTreeCellRendererClass
        .getResource((String) SystemDataBean.getAttribute(KEY_OFFLINEICON)));
    onlineIcon = new ImageIcon(rosterTreeCellRendererClass
        .getResource((String) SystemDataBean.getAttribute(KEY_ONLINEICON)));
    awayIcon = new ImageIcon(rosterTreeCellRendererClass
        .getResource((String) SystemDataBean.getAttribute(KEY_AWAYICON)));
    xaIcon = new ImageIcon(rosterTreeCellRendererClass
        .getResource((String) SystemDataBean.getAttribute(KEY_XAICON)));
    dndIcon = new ImageIcon(rosterTreeCellRendererClass
        .getResource((String) SystemDataBean.getAttribute(KEY_DNDICON)));
    conferenceIcon = new ImageIcon(rosterTreeCellRendererClass
        .getResource((String) SystemDataBean.getAttribute(KEY_CONFERENCEICON)));
    // Boolean.valueOf yields true only for "true", ignoring case, so a missing attribute means
    // false.
    useOfflineDefault = Boolean.valueOf(
        (String) SystemDataBean.getAttribute(KEY_USEOFFLINEDEFAULT))
        .booleanValue();
  }

  public RosterTreeCellRenderer() {
    // Assigned here rather than in the static block because getDefaultLeafIcon is an instance
    // method; every constructor writes the same value into this shared field.
    unavailableIcon = useOfflineDefault ? getDefaultLeafIcon() : offlineIcon;
  }

  public void setConference(boolean isConference) {
    this.isConference = isConference;
  }

  /**
   * Return this renderer with the tooltip and icon set according
   * to the type and show attributes
   */
  public Component getTreeCellRendererComponent(JTree tree, Object value,
      boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

    // Called first so that selection colours, font and the default leaf, open or closed icon are
    // set; the code below only replaces the icon and tooltip.
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
        hasFocus);
    RosterNode node = (RosterNode) value;
    // Groups carry no tooltip, and a collapsed group always gets the closed icon, even in
    // conference mode.
    if (node.isGroup()) {
      setToolTipText(null);
      if (expanded) {

        // The root keeps the default open icon even when isConference is set, so only expanded
        // non-root groups show conferenceIcon.
        if (node.isRoot() || !isConference) {
          setIcon(getDefaultOpenIcon());
        } else {

          setIcon(conferenceIcon);
        }
      } else {
        setIcon(getDefaultClosedIcon());
      }
    } else {
      RosterEntry rosterEntry = node.getRosterEntry();
      String type = rosterEntry.getType();
      String show = rosterEntry.getShow();
      String status = rosterEntry.getStatus();
      String jidWithoutResource =
          JIDUtil.removeResource(rosterEntry.getRosterItem().getJID());
      // JID and status are escaped because the tooltip is rendered as HTML, where a status such as
      // "a<b" would otherwise be read as markup.
      setToolTipText("<HTML>" + escapeHtml(jidWithoutResource) + "<BR>"
          + escapeHtml(status) + "</HTML>");

      // The show checks are separate ifs on distinct values, so at most one matches. An unmatched
      // show value such as "foo" keeps the default icon set by the super call. Any type other than
      // "online" counts as unavailable.
      if (type.equals(kPresenceTypeOnline)) {
        if (show.equals(kPresenceShowChat) || show.equals(kPresenceShowEmpty))
          setIcon(onlineIcon);

        if (show.equals(kPresenceShowAway)) setIcon(awayIcon);

        if (show.equals(kPresenceShowXa)) setIcon(xaIcon);

        if (show.equals(kPresenceShowDnd)) setIcon(dndIcon);
      } else {
        setIcon(unavailableIcon);
      }
    }
    return this;
  }

  /**
   * Escapes the five HTML-special characters, so "a<b" becomes "a&lt;b"; null is returned as null.
   */
  public static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    // Sized to the input length; the builder grows when a multi-character entity such as "&amp;"
    // replaces a single character.
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
