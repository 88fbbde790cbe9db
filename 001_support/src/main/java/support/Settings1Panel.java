/*
 * Builds one tab of a settings form that shows the locale, web home URL, server base and
 * spell-check dictionary, plus a reset checkbox, with starting values read from SystemDataBean.
 * The two text fields are checked when they lose focus, and again through validateFields, by the
 * same rules: a URL must start with a listed protocol prefix and have its first dot after index 8,
 * and a server base must have its first dot after index 1. Callers can ask isChanged against the
 * values captured when the panel was built, read the entries as Properties, or call commitUpdate
 * to write part of them back.
 */
package support;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import shared.InputUtil;

public class Settings1Panel extends JPanel implements FocusListener {
    private static final long serialVersionUID = 1L;
    
    /**
     * Passed to InputUtil.parseVector to split the configured protocol list; stray spaces in the
     * pieces are handled later by trim() in isPrefixValid.
     */
    private static final String DELIMITER=" |";
    private static final String EMPTY="";
    private static final char DOT='.';

    private static final String KEY_LABEL_TAB="Settings.Tab.1";
    private static final String KEY_LABEL_PROMPT="Settings.Prompt.1";
    private static final String KEY_LABEL_LOCALE="Settings.Locale";
    private static final String KEY_LABEL_WEBHOMEURL="Settings.Web.Home.URL";
    private static final String KEY_LABEL_SERVERBASE="Settings.ServerBase";
    private static final String KEY_RESET="Settings.Reset.1";
    private static final String KEY_LABEL_DICTIONARY="Settings.Dictionary";

    private static final String KEY_LOCALE="Locale";
    private static final String KEY_WEBHOMEURL="Web.Home.URL";
    private static final String KEY_SERVERBASE="ServerBase";
    private static final String KEY_VALIDPROTOCOL="Protocol.Valid.List2";
    private static final String KEY_DICTIONARY="SpellCheck.English.Dictionary";
    private static final String KEY_DICTIONARIES="SpellCheck.English.Dictionaries";

    /**
     * These labels are resolved once, when the class loads, so every panel instance shares the
     * same text.
     */
    private static String LABEL_TAB=(String)SystemDataBean.getAttribute(KEY_LABEL_TAB);
    private static String LABEL_PROMPT=(String)SystemDataBean.getAttribute(KEY_LABEL_PROMPT);
    private static String LABEL_LOCALE=(String)SystemDataBean.getAttribute(KEY_LABEL_LOCALE);
    private static String LABEL_WEBHOMEURL=(String)SystemDataBean.getAttribute(KEY_LABEL_WEBHOMEURL);
    private static String LABEL_SERVERBASE=(String)SystemDataBean.getAttribute(KEY_LABEL_SERVERBASE);
    private static String RESET=(String)SystemDataBean.getAttribute(KEY_RESET);
    private static String LABEL_DICTIONARY=(String)SystemDataBean.getAttribute(KEY_LABEL_DICTIONARY);

    private static String DICTIONARY_LIST=(String)SystemDataBean.getAttribute(KEY_DICTIONARIES);


    /**
     * Instance initializers like this run before the constructor body, so the protocol list and
     * the current* values are ready when init() runs.
     */
    private Vector<String> validProtocol = InputUtil.parseVector(
            (String)SystemDataBean.getAttribute(KEY_VALIDPROTOCOL),DELIMITER);

    private JTextField webHomeURL;
    private JTextField serverBase;
    private LocalesComboBox locale;
    private JCheckBox resetCheck;
    private JLabel localeLabel;
    private JLabel webHomeURLLabel;
    private JLabel serverBaseLabel;
    /**
     * The locale and dictionary values use toString(), so construction throws NullPointerException
     * if either attribute is missing.
     */
    private String currentLocale = SystemDataBean.getAttribute(KEY_LOCALE).toString();
    private String currentWebHomeURL = (String) SystemDataBean.getAttribute(KEY_WEBHOMEURL);
    private String currentServerBase = (String) SystemDataBean.getAttribute(KEY_SERVERBASE);

    private LocalesComboBox dictionary;
    private String currentDictionary = SystemDataBean.getAttribute(KEY_DICTIONARY).toString();
    private JLabel dictionaryLabel;

    static Logger logger = Logger.getLogger(Settings1Panel.class);

    public Settings1Panel() {
        super();
        init();
    }

    /**
     * Labels go in column 0 and their editors in column 1 on rows 0 to 3; the one
     * GridBagConstraints object is reused, so its gridwidth of 2 applies only to the editors
     * placed after it is set.
     */
    private void init() {

        localeLabel = new JLabel(LABEL_LOCALE, SwingConstants.LEFT);
        locale = new LocalesComboBox();

        webHomeURLLabel = new JLabel(LABEL_WEBHOMEURL, SwingConstants.LEFT);
        webHomeURL = new JTextField(currentWebHomeURL, 20);
        webHomeURL.addFocusListener(this);

        serverBaseLabel = new JLabel(LABEL_SERVERBASE, SwingConstants.LEFT);
        serverBase = new JTextField(currentServerBase, 20);
        serverBase.addFocusListener(this);

        dictionaryLabel = new JLabel(LABEL_DICTIONARY, SwingConstants.LEFT);
        dictionary = new LocalesComboBox(DICTIONARY_LIST);
        dictionary.setSelectedItem(currentDictionary);

        resetCheck = new JCheckBox(RESET);

        JPanel formPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.ipadx = 3;
        gbc.ipady = 3;
        gbc.insets = new Insets(5, 10, 5, 10);

        gbc.gridx = 0;
        gbc.gridy = 0;
        formPanel.add(localeLabel, gbc);

        gbc.gridy = 1;
        formPanel.add(webHomeURLLabel, gbc);

        gbc.gridy = 2;
        formPanel.add(serverBaseLabel, gbc);

        gbc.gridy = 3;
        formPanel.add(dictionaryLabel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        formPanel.add(locale, gbc);

        gbc.gridy = 1;
        formPanel.add(webHomeURL, gbc);

        gbc.gridy = 2;
        formPanel.add(serverBase, gbc);

        gbc.gridy = 3;
        formPanel.add(dictionary, gbc);

        setLayout(new BorderLayout(2, 15));
        add(new JLabel(LABEL_PROMPT), BorderLayout.NORTH);
        add(formPanel, BorderLayout.CENTER);
        add(resetCheck, BorderLayout.SOUTH);
    }

    /**
     * Focus Listener override method.
     *
     * @param e focus event for lost focus.
     */
     public void focusLost(FocusEvent e) {
        // The cast holds because this listener is registered only on the two text fields.
        JTextField src = (JTextField) e.getSource();
        String s = src.getText();

        if (e.getSource() == webHomeURL) {
            logger.debug("Field losing focus: webHomeURL");
            // Validation runs only when the text differs from the value loaded at construction, so
            // an untouched invalid value never traps the focus.
            if (!s.equals(currentWebHomeURL)) {
                logger.debug("webHomeURL changed: validation reqd");
                if (!isPrefixValid(getWebHomeURL()) ||
                        (getWebHomeURL().indexOf(DOT) <= 8)) {
                    // invalid entry: keep the focus in the field
                    getToolkit().beep();
                    // Asking for focus back keeps the user in the field until the entry is valid
                    // or restored to its original text.
                    src.requestFocus();
                }
            }
        } else if (e.getSource() == serverBase) {
            if (!s.equals(currentServerBase)) {
                logger.debug("serverBase changed: validation reqd");
                // Example: "a.b" (dot at 1) and "" (indexOf gives -1) are rejected, while "ab.c"
                // (dot at 2) passes.
                if ((getServerBase().indexOf(DOT) <= 1) ||
                        (getServerBase().equals(EMPTY))) {
                    getToolkit().beep();
                    src.requestFocus();
                }
            }
        }

    }

    public void focusGained(FocusEvent e) {
    }

    public String getTabTitle() {
        return LABEL_TAB;
    }

    public String getLocaleString() {
        return ((LocaleIn) locale.getSelectedItem()).getString();
    }

    public String getDictionaryString() {
        return ((LocaleIn) dictionary.getSelectedItem()).getString();
    }

    public String getWebHomeURL() {
        return webHomeURL.getText();
    }

    public String getServerBase() {
        return serverBase.getText();
    }

    public boolean isResetSelected() {
        return resetCheck.isSelected();
    }

    /**
     * Returns true if any editor differs from the value captured when the panel was built, or if
     * reset is ticked, even when every value is unchanged.
     */
    public boolean isChanged() {
        if (getLocaleString().equals(currentLocale) &&
                getDictionaryString().equals(currentDictionary) &&
                getWebHomeURL().equals(currentWebHomeURL) &&
                getServerBase().equals(currentServerBase) &&
                !isResetSelected()) {
            return false;
        }
        return true;
    }

    /**
     * @return 0 if valid, 1 if the web home URL is invalid, 2 if the server base is invalid.
     */
    public int validateFields() {
        // The URL is checked first, so when both fields are invalid the result is 1 and the server
        // base is not examined.
        int ret = 0;  // success

        if (!isPrefixValid(getWebHomeURL()) ||
                (getWebHomeURL().indexOf(DOT) <= 8)) {
            ret = 1;
        } else if ((getServerBase().indexOf(DOT) <= 1) ||
                   (getServerBase().equals(EMPTY))) {
            ret = 2;
        }
        return ret;
    }

    /**
     * Only the entry is lower-cased, so a listed prefix matches only if it is already in lower
     * case; with an empty list the result is false.
     */
    private boolean isPrefixValid(String entry) {
        boolean validProtocolFlag=false;
        Enumeration e = validProtocol.elements();
        while (e.hasMoreElements()) {
            String prefix = ((String)e.nextElement()).trim();
            if (entry.toLowerCase().startsWith(prefix)) {
                validProtocolFlag = true;
                break;
            }
        }
        return validProtocolFlag;
    }

    /**
     * The keys are the same SystemDataBean keys the panel read its starting values from.
     */
    public Properties getProperties() {
        Properties p = new Properties();
        p.setProperty(KEY_LOCALE, getLocaleString());
        p.setProperty(KEY_WEBHOMEURL, getWebHomeURL());
        p.setProperty(KEY_SERVERBASE, getServerBase());
        p.setProperty(KEY_DICTIONARY, getDictionaryString());
        return p;
    }

    /**
     * Only the web home URL and dictionary are written back, and the dictionary is also handed to
     * SpellCheckEnglishAction; locale and server base reach callers only through getProperties.
     */
    public void commitUpdate() {
        SystemDataBean.setAttribute(KEY_WEBHOMEURL, getWebHomeURL());
        SystemDataBean.setAttribute(KEY_DICTIONARY, getDictionaryString());
        SpellCheckEnglishAction.setDictionary(getDictionaryString());
    }

}
