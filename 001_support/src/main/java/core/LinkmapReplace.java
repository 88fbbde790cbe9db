/*
 * Asks the server, through the LINKMAP_Replace request, to replace the link map of the table's
 * current user and locale with another user and locale's map. Two flags set at construction choose
 * the source: the same user or the configured default user, and the table's locale or one picked
 * in a dialog. execute checks in order that source and target differ, that the source has rows
 * (through LINKMAP_Count_Rows), and that the user confirms. It then sends the replace request and,
 * on success, reloads the table and turns off its row actions. Server failures are shown in
 * dialogs and end the operation.
 */
package core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Locale;

import javax.sql.rowset.CachedRowSet;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import shared.AuthInputBean;
import shared.DbTableModel;
import shared.InputUtil;
import shared.RequestBeanSP;
import shared.ResponseBean;
import shared.ResponseBeanSP;

import support.ExecActionSP;
import support.HsJOptionPane;
import support.LocaleIn;
import support.LocalesComboBox;
import support.MessageDialog;
import support.SystemDataBean;

public class LinkmapReplace {
    //-------------------------------------------------
    //-----------	Static Keys --------------------
    //-------------------------------------------------
    private static final String DELIMITER = " |";

    private static final String KEY_CONFIRMTITLE = "Linkmap.Replace.Title";
    private static final String KEY_CONFIRMMSG = "Linkmap.Replace.Msg";
    private static final String KEY_CONFIRMOPTIONS = "Linkmap.Replace.Buttons";

    private static final String KEY_SOURCEEMPTYMSG = "Linkmap.Replace.Msg.SourceEmpty";
    private static final String KEY_SAMEMSG = "Linkmap.Replace.Msg.Same";

    private static final String KEY_LOCALETITLE = "Linkmap.Locale.Replace.Title";
    private static final String KEY_LOCALEPROMPT = "Linkmap.Locale.Prompt";
    private static final String KEY_LOCALEOPTIONNAMES = "Linkmap.Locale.Buttons";

    private static final String KEY_LINKMAPDEFAULTUSER = "Linkmap.Default.UserID";

    //-------------------------------------------------
    //-----------	Instance Variables --------------------
    //-------------------------------------------------
    private String confirmTitle = (String) SystemDataBean.getAttribute(KEY_CONFIRMTITLE);
    private String confirmMsg = (String) SystemDataBean.getAttribute(KEY_CONFIRMMSG);
    /**
     * These are the confirmation buttons; index 1 is both the preselected choice and the answer
     * that cancels.
     */
    private String confirmOptions[] = InputUtil.parseStringArray((String) SystemDataBean.getAttribute(KEY_CONFIRMOPTIONS), DELIMITER);

    private String emptyMsg = (String) SystemDataBean.getAttribute(KEY_SOURCEEMPTYMSG);
    private String sameMsg = (String) SystemDataBean.getAttribute(KEY_SAMEMSG);

    private String localeTitle = (String) SystemDataBean.getAttribute(KEY_LOCALETITLE);
    private String localePrompt = (String) SystemDataBean.getAttribute(KEY_LOCALEPROMPT);
    private String optionNames[] = InputUtil.parseStringArray((String) SystemDataBean.getAttribute(KEY_LOCALEOPTIONNAMES), DELIMITER);

    //-------------------------------------------------
    //-----------	Local Variables --------------------
    //-------------------------------------------------
    private boolean fromDefault;
    private boolean selectLocale;
    private LinkmapTable table;

    private String companyID;
    private AuthInputBean authInputBean;

    private String defaultUser = (String) SystemDataBean.getAttribute(KEY_LINKMAPDEFAULTUSER);

    //-------------------------------------------------
    //-----------	Constructor --------------------
    //-------------------------------------------------
    public LinkmapReplace(AuthInputBean authInputBean, LinkmapTable table, boolean fromDefault, boolean selectLocale) {
        this.authInputBean = authInputBean;
        this.companyID = authInputBean.getCompanyID();
        this.fromDefault = fromDefault;
        this.selectLocale = selectLocale;
        this.table = table;
    }

    //-------------------------------------------------
    //-----------	Methods --------------------
    //-------------------------------------------------
    public void execute() {
        execute(null);
    }

    public void execute(Component parent) {
        // The target is always the table's own user and locale, and the source starts out equal to
        // it.
        String userTarget = table.getUserID();
        Locale locTarget = table.getLocale();

        String userSource = table.getUserID();
        Locale locSource = table.getLocale();

        // fromDefault swaps only the user. The locale changes only when selectLocale is set and a
        // locale is picked.
        if (fromDefault)
            userSource = defaultUser;

        if (selectLocale) {
            JLabel lblDialog = new JLabel(localePrompt);
            LocalesComboBox localesComboBox = new LocalesComboBox();

            JPanel panel = new JPanel(new BorderLayout(2, 15));
            panel.add(lblDialog, BorderLayout.NORTH);
            panel.add(localesComboBox, BorderLayout.CENTER);
            panel.add(new JLabel(""), BorderLayout.SOUTH);

            // The second button (index 1) cancels. Any other result uses the locale chosen in the
            // combo box.
            int response = HsJOptionPane.showOptionDialog(parent, panel, localeTitle,
                    JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
                    optionNames, optionNames[0]);
            // The second button cancels
            if (response == 1)
                return;

            locSource = ((LocaleIn) localesComboBox.getSelectedItem()).getLocale();
        }

        // Locales are compared by their text, for example "en_US". With neither flag set, source
        // and target are always equal, so this message is all that appears.
        if (userTarget.equals(userSource) && (locSource.toString()).equals((locTarget).toString())) {
            HsJOptionPane.showMessageDialog(parent, sameMsg, confirmTitle, JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // A count of 0 shows the "source empty" message and stops before the user is asked to
        // confirm.
        int count = this.getSourceCount(authInputBean, userSource, locSource);
        if (count == 0) {
            HsJOptionPane.showMessageDialog(parent, emptyMsg, confirmTitle, JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The second button is preselected, so the dialog starts on cancel.
        int response = HsJOptionPane.showOptionDialog(parent, confirmMsg, confirmTitle,
                JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
                confirmOptions, confirmOptions[1]);
        // Both the second button and closing the dialog stop the replacement.
        if (response == 1 || response == JOptionPane.CLOSED_OPTION)
            return;

        if (replaceDBLink(authInputBean, userSource, locSource, userTarget, locTarget)) {
            // The table is reloaded for the company only after the server reports success; on
            // failure it keeps its current rows.
            table.loadTableFromDB(companyID);
            table.setRowActionsEnabled(false);
        }       
    }

    /**
     * Returns the number of rows in the returned row set. On a failed call the row set passed on
     * is null, after the error dialog has been shown.
     */
    private int getSourceCount(AuthInputBean authInputBean, String user, Locale loc) {
        RequestBeanSP request = new RequestBeanSP(authInputBean);
        request.setName("LINKMAP_Count_Rows");
        request.addParm(0, authInputBean.getCompanyID());
        request.addParm(0, user);
        request.addParm(0, loc.toString());

        ExecActionSP execute = new ExecActionSP(request);
        execute.execute();

        ResponseBean responseBean = execute.getResponseBean();

        CachedRowSet crs = null;

        if (responseBean != null && responseBean.getStatusCode() == 0) {
            crs = ((ResponseBeanSP) responseBean).getCachedRowSet();
        } else if (responseBean == null) {
            HsJOptionPane.showMessageDialog(null, ExecActionSP.MESSAGE, ExecActionSP.TITLE, JOptionPane.ERROR_MESSAGE);
        } else {
            String message = ExecActionSP.MESSAGE + responseBean.getStatusCode();
            new MessageDialog(ExecActionSP.TITLE, responseBean.getStatusCode(), message).showDialog();
        }

        DbTableModel model = new DbTableModel(crs);
        return model.getRowCount();
    }

    /**
     * Parameters go in the order company, source user, source locale, target user, target locale.
     * Returns true only for status 0, and shows an error dialog in every other case.
     */
    private boolean replaceDBLink(AuthInputBean authInputBean, String userSrc, Locale locSrc, String userTgt, Locale locTgt) {
        RequestBeanSP request = new RequestBeanSP(authInputBean);
        request.setName("LINKMAP_Replace");
        request.addParm(0, authInputBean.getCompanyID());
        request.addParm(0, userSrc);
        request.addParm(0, locSrc.toString());
        request.addParm(0, userTgt);
        request.addParm(0, locTgt.toString());

        ExecActionSP execute = new ExecActionSP(request);
        execute.execute();

        ResponseBean responseBean = execute.getResponseBean();

        if (responseBean != null && responseBean.getStatusCode() == 0)
            return true;
        else if (responseBean == null) {
            HsJOptionPane.showMessageDialog(null, ExecActionSP.MESSAGE, ExecActionSP.TITLE, JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            String message = ExecActionSP.MESSAGE + responseBean.getStatusCode();
            new MessageDialog(ExecActionSP.TITLE, responseBean.getStatusCode(), message).showDialog();

            return false;
        }
    }

}
