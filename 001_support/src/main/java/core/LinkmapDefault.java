/*
 * Opens a window to edit the default user's link map for a locale the user picks. The constructor
 * runs three steps in order: a dialog to choose the locale, showing a frame for that locale, and
 * limiting the table for non-supervisors. Frames are kept in a static table keyed by locale.
 * Asking again for a locale that is already open brings its window forward instead of building a
 * second one, and closing the window removes the entry. Titles, prompts, button names, frame size
 * and the default user ID are read from SystemDataBean each time an instance is created.
 */
package core;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import shared.AuthInputBean;
import shared.AuthResultBean;
import shared.InputUtil;

import support.GuiUtilities;
import support.HsJFrame;
import support.HsJOptionPane;
import support.LocaleIn;
import support.LocalesComboBox;
import support.SystemDataBean;

public class LinkmapDefault {
    // -------------------------------------------------
    // -----------	Instance Variables -----------------
    // -------------------------------------------------
    private AuthInputBean authInputBean;
    private String companyID;

    private Locale locale;

    private JFrame frame;
    private LinkmapPanel panel;

    /**
     * This table is static, so it is shared by every instance and lasts as long as the class. It
     * allows at most one frame per locale.
     */
    private static Hashtable<Locale, JFrame> frameHash = new Hashtable<Locale, JFrame>();

    // -------------------------------------------------
    // -----------	Static Variables -------------------
    // -------------------------------------------------
    private String DELIMITER = " |";

    // Messages
    private static final String KEY_AUTHRESULT = "Auth.Result.Bean";
    private static final String KEY_LINKMAPDEFAULTTITLE = "Linkmap.Default.Title";
    private static final String KEY_LINKMAPDEFAULTHEADER = "Linkmap.Default.Header";
    private static final String KEY_LOCALETITLE = "Linkmap.Locale.Open.Title";
    private static final String KEY_LOCALEPROMPT = "Linkmap.Locale.Prompt";
    private static final String KEY_LOCALEOPTIONNAMES = "Linkmap.Locale.Buttons";

    // Frame size
    private static final String KEY_LINKMAPDEFAULTSIZE = "Linkmap.Default.FrameSize";

    // Default for display
    private static final String KEY_LINKMAPDEFAULTUSER = "Linkmap.Default.UserID";

    private String defaultUserID = (String) SystemDataBean
            .getAttribute(KEY_LINKMAPDEFAULTUSER);

    private String frameTitle = (String) SystemDataBean
            .getAttribute(KEY_LINKMAPDEFAULTTITLE);
    private String frameHeader = (String) SystemDataBean
            .getAttribute(KEY_LINKMAPDEFAULTHEADER);
    /**
     * Integer.parseInt throws NumberFormatException if the size attribute is missing or not
     * numeric, and that stops construction.
     */
    private int frameSize = Integer.parseInt((String) SystemDataBean
            .getAttribute(KEY_LINKMAPDEFAULTSIZE));
    private String localeTitle = (String) SystemDataBean
            .getAttribute(KEY_LOCALETITLE);
    private String localePrompt = (String) SystemDataBean
            .getAttribute(KEY_LOCALEPROMPT);
    /**
     * The button labels come from one configured string, split with DELIMITER. The first label is
     * the preselected choice in the locale dialog.
     */
    private String optionNames[] = InputUtil.parseStringArray(
            (String) SystemDataBean.getAttribute(KEY_LOCALEOPTIONNAMES),
            DELIMITER);

    static Logger logger = Logger.getLogger(LinkmapDefault.class);

    // -------------------------------------------------
    // -----------	Constructor ------------------------
    // -------------------------------------------------
    public LinkmapDefault(AuthInputBean authInputBean) {
        this.authInputBean = authInputBean;
        this.companyID = authInputBean.getCompanyID();

        selectLocale();
        showLinkmapDefault();
        setPrivileges();
    }

    // -------------------------------------------------
    // -----------	Private Methods --------------------
    // -------------------------------------------------
    private void selectLocale() {
        JLabel lblDialog = new JLabel(localePrompt);
        LocalesComboBox localesComboBox = new LocalesComboBox();

        JPanel panel = new JPanel(new BorderLayout(2, 10));
        panel.add(lblDialog, BorderLayout.NORTH);
        panel.add(localesComboBox, BorderLayout.CENTER);
        panel.add(new JLabel(""), BorderLayout.SOUTH);

        // The second button (index 1) cancels. Any other result goes on and reads the combo box
        // selection.
        int response = HsJOptionPane.showOptionDialog(null, panel, localeTitle,
                -1, -1, null, optionNames, optionNames[0]);
        // The second button cancels the selection
        if (response == 1)
            return;

        // When the user cancels, locale stays null, and showLinkmapDefault and setPrivileges then
        // do nothing.
        locale = ((LocaleIn) localesComboBox.getSelectedItem()).getLocale();
        logger.debug("Locale selected:$$" + locale + "##");
    }

    private void showLinkmapDefault() {
        if (locale == null)
            return;

        // Reusing a frame leaves this instance's panel field null, so privileges are applied only
        // once, when a locale's frame is first built.
        if (frameHash.containsKey(locale)) {
            frame = frameHash.get(locale);
            logger.debug("Frame exists for locale:$$" + locale.toString()
                    + "##");

            frame.setVisible(true);
            // NORMAL restores a window that was minimized, so a reused frame comes back into view.
            frame.setState(Frame.NORMAL);
        } else {
            logger.debug("Frame does not exist for locale:$$"
                    + locale.toString() + "##. Create one now");

            frame = new HsJFrame();
            frame.setTitle(frameTitle + companyID);

            // On closing, this listener drops the frame's entry under its own locale, so the next
            // request for that locale builds a new frame.
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    frame = null;
                    frameHash.remove(locale);
                }
            });

            // The same configured value is used for width and height, so the frame is square.
            GuiUtilities.setFrameSize(frame, frameSize, frameSize);

            GuiUtilities.centerOnScreen(frame);

            // The frame is stored in the table before its panel is built.
            frameHash.put(locale, frame);

            // The panel loads rows for the configured default user ID, not for the signed-in user.
            panel = new LinkmapPanel(authInputBean, defaultUserID, locale,
                    frame);
            panel.setCenterLabel(frameHeader + locale.getDisplayName());

            frame.getContentPane().add(panel);
            frame.setVisible(true);
        }
    }

    public void setPrivileges() {
        if (panel == null)
            return;

        // The supervisor flag comes from the AuthResultBean stored in SystemDataBean. Supervisors
        // keep the table's full set of actions.
        boolean isSupervisor = ((AuthResultBean) SystemDataBean
                .getAttribute(KEY_AUTHRESULT)).isSupervisor();

        LinkmapTable table = panel.getLinkmapTable();

        if (!isSupervisor) {
            // Non-supervisors lose both the command actions and the table's popup menu, so the
            // table can only be viewed.
            table.getCommandMap().setActionEnabled(false);
            table.setPopupEnabled(false);
        }
    }
}
