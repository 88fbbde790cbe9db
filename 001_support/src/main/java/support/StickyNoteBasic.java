/*
 * Builds a form of four multi-select lists and a comment area whose labels, list entries, fonts
 * and icon all come from SystemDataBean keys. Each list's selection is exchanged as a long bitmask
 * with bit i set when entry i is selected, so pairs like getInterests and setInterests convert
 * through getSelectedEncoded and getSelectedDecoded. A saved snapshot of all five values supports
 * save, restore, reset and isChanged. Reset returns that snapshot to fixed defaults without
 * touching the widgets. Static fonts and the clear-all icon are read when the class loads, so
 * SystemDataBean must be filled first.
 */
package support;

import com.jhlabs.awt.ParagraphLayout;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

import shared.InputUtil;

public class StickyNoteBasic extends JPanel {
    private static final long serialVersionUID = 1l;

    /**
     * Separator that getKeywords splits the comment text on.
     */
    private static final String DELIMITER            = " |";
    private static final String EMPTY                = "";

    private static final String KEY_TITLE            = "Sticky.Title";
    private static final String KEY_BUTTONS          = "Sticky.Buttons";
    private static final String KEY_PROMPT           = "Sticky.Prompt";
    private static final String KEY_FIELDNAMES       = "Sticky.Field.Names";
    private static final String KEY_INTERESTSLIST    = "Sticky.Interests.List";
    private static final String KEY_SKILLSLIST       = "Sticky.Skills.List";
    private static final String KEY_EDUCATIONLIST    = "Sticky.Education.List";
    private static final String KEY_STATUSLIST       = "Sticky.Status.List";
    private static final String KEY_DEFAULTFONT      = "Sticky.Font.Default";
    private static final String KEY_TRANSCRIPTFONT   = "Sticky.Font.Transcript";
    private static final String KEY_CLEARALLICON     = "Sticky.ClearAll.Icon";
    private static final String KEY_CLEARALLTOOLTIP  = "Sticky.ClearAll.Tooltip";

    /**
     * Instance fields such as title, buttons, prompt and fieldNames are read from SystemDataBean
     * each time a form is constructed, before the constructor body runs.
     */
    private String               title        = (String)SystemDataBean.getAttribute(KEY_TITLE);
    private String[]             buttons      = InputUtil.parseStringArray((String)SystemDataBean.getAttribute(KEY_BUTTONS));
    private String               prompt       = (String)SystemDataBean.getAttribute(KEY_PROMPT);

    private JList                interests;
    private JList                skills;
    private JList                status;
    private JList                education;
    private JTextArea            comments;
    private JButton              clearAllButton;

    /**
     * All defaults are zero or empty, set in the constructor; reset copies them into the saved
     * snapshot.
     */
    private long                 interestsDefault;
    private long                 skillsDefault;
    private long                 educationDefault;
    private long                 statusDefault;
    private String               commentsDefault;

    /**
     * Snapshot compared by isChanged and applied by restore; it changes only on save or reset.
     */
    private long                 interestsSaved;
    private long                 skillsSaved;
    private long                 educationSaved;
    private long                 statusSaved;
    private String               commentsSaved;

    /**
     * Records the last value passed to setEnabled.
     */
    boolean                      noteEnabled;
    private Font                 font;

    private JLabel               interestsLBL;
    private JLabel               skillsLBL;
    private JLabel               educationLBL;
    private JLabel               statusLBL;
    private JLabel               commentsLBL;
    private JLabel               promptLBL;

    /**
     * Must hold at least five names, since indices 0 to 4 label the four lists and the comment
     * area in the constructor.
     */
    private String[]             fieldNames   = InputUtil.parseStringArray((String)SystemDataBean.getAttribute(KEY_FIELDNAMES));

    public  static final Font    DEFAULTFONT    = Font.decode((String)SystemDataBean.getAttribute(KEY_DEFAULTFONT));
    public  static final Font    TRANSCRIPTFONT = Font.decode((String)SystemDataBean.getAttribute(KEY_TRANSCRIPTFONT));
    /**
     * The key must name a classpath resource reachable from this class; it is resolved once at
     * class load.
     */
    private static final ImageIcon CLEARALLICON = new ImageIcon(StickyNoteBasic.class.getResource((String)SystemDataBean.getAttribute(KEY_CLEARALLICON)));
    private static       String  CLEARALLTOOLTIP= (String)SystemDataBean.getAttribute(KEY_CLEARALLTOOLTIP);

    static Logger logger = Logger.getLogger(StickyNoteBasic.class);

    public StickyNoteBasic() {
        super();
        // Each list takes its entries from readField, which caps them at 63 so every index fits
        // the bitmask.
        interests = new JList(readField(KEY_INTERESTSLIST));
        interests.setVisibleRowCount(5);
        interests.setFixedCellWidth(150);
        skills    = new JList(readField(KEY_SKILLSLIST));
        skills.setVisibleRowCount(5);
        skills.setFixedCellWidth(150);
        education = new JList(readField(KEY_EDUCATIONLIST));
        education.setVisibleRowCount(5);
        education.setFixedCellWidth(150);
        status    = new JList(readField(KEY_STATUSLIST));
        status.setVisibleRowCount(5);
        status.setFixedCellWidth(150);

        comments  = new JTextArea(5, 30);
        comments.setLineWrap(true);
        comments.setWrapStyleWord(true);

        clearAllButton = new JButton(CLEARALLICON);
        clearAllButton.setToolTipText(CLEARALLTOOLTIP);
        clearAllButton.setBorder(new EmptyBorder(new Insets(2, 3, 2, 3)));
        // The clear-all button empties only the widgets and keeps the saved snapshot. Afterwards
        // isChanged reports a change whenever that snapshot was non-empty.
        clearAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                clearAll();
            }
        });

        setLayout(new ParagraphLayout());

        interestsLBL = new JLabel(fieldNames[0], JLabel.LEFT);
        add(interestsLBL, ParagraphLayout.NEW_PARAGRAPH_TOP);
        add(new JScrollPane(interests));

        skillsLBL    = new JLabel(fieldNames[1]);
        add(skillsLBL, ParagraphLayout.NEW_PARAGRAPH_TOP);
        add(new JScrollPane(skills));

        educationLBL = new JLabel(fieldNames[2]);
        add(educationLBL, ParagraphLayout.NEW_PARAGRAPH_TOP);
        add(new JScrollPane(education));

        statusLBL    = new JLabel(fieldNames[3]);
        add(statusLBL, ParagraphLayout.NEW_PARAGRAPH_TOP);
        add(new JScrollPane(status));

        commentsLBL  = new JLabel(fieldNames[4]);
        add(commentsLBL, ParagraphLayout.NEW_PARAGRAPH_TOP);
        add(new JScrollPane(comments));

        add(clearAllButton);

        // The prompt label is created but not added to this panel; callers reach it through
        // getPromptLBL.
        promptLBL = new JLabel(prompt);

        // changeFont must run after every label exists, because it sets the font on each of them.
        changeFont(DEFAULTFONT);

        interestsDefault = 0l;
        skillsDefault    = 0l;
        educationDefault = 0l;
        statusDefault    = 0l;
        commentsDefault  = "";

        // Starts the snapshot at the defaults, which match the empty widgets, so a new form
        // reports isChanged as false.
        reset();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getButtons() {
        return buttons;
    }

    public void setButtons(String[] buttons) {
        this.buttons = buttons;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public JLabel getPromptLBL() {
        return promptLBL;
    }

    public long getInterests() {
        return getSelectedEncoded(interests);
    }

    public void setInterests(long interestsDecimal) {
        setSelectedIndices(interestsDecimal, interests);
    }

    public long getSkills() {
        return getSelectedEncoded(skills);
    }

    public void setSkills(long skillsDecimal) {
        setSelectedIndices(skillsDecimal, skills);
    }

    public long getEducation() {
        return getSelectedEncoded(education);
    }

    public void setEducation(long educationDecimal) {
        setSelectedIndices(educationDecimal, education);
    }

    public long getStatus() {
        return getSelectedEncoded(status);
    }

    public void setStatus(long statusDecimal) {
        setSelectedIndices(statusDecimal, status);
    }

    public String getComments() {
        return comments.getText();
    }

    public void setComments(String comments) {
        this.comments.setText(comments);
    }

    /**
     * A null font is stored, but the widgets keep their current fonts.
     */
    public void changeFont(Font font) {
        this.font = font;
        if(font != null) {
            interests.setFont(font);
            skills.setFont(font);
            education.setFont(font);
            status.setFont(font);
            comments.setFont(font);
            interestsLBL.setFont(font);
            skillsLBL.setFont(font);
            educationLBL.setFont(font);
            statusLBL.setFont(font);
            commentsLBL.setFont(font);
            promptLBL.setFont(font);
        }
    }

    /**
     * Overrides JPanel.setEnabled without calling super, so only the five inputs and the clear
     * button change state, not the panel itself.
     */
    public void setEnabled(boolean enabled) {
        interests.setEnabled(enabled);
        skills.setEnabled(enabled);
        education.setEnabled(enabled);
        status.setEnabled(enabled);
        comments.setEnabled(enabled);
        clearAllButton.setEnabled(enabled);
        noteEnabled = enabled;
    }

    public void clearAll() {
        interests.clearSelection();
        skills.clearSelection();
        education.clearSelection();
        status.clearSelection();
        comments.setText(EMPTY);
    }

    /**
     * Keywords are the comment text split by InputUtil on the " |" delimiter, so the comment area
     * also serves as a keyword list.
     */
    public String[] getKeywords() {
        return InputUtil.parseStringArray(getComments(), DELIMITER);
    }

    /**
     * Resets only the snapshot, not the widgets; call restore afterwards to empty the form to
     * match.
     */
    public void reset() {
        interestsSaved = interestsDefault;
        skillsSaved    = skillsDefault;
        educationSaved = educationDefault;
        statusSaved    = statusDefault;
        commentsSaved  = commentsDefault;
    }

    /**
     * Captures the current widgets as the baseline for isChanged and restore.
     */
    public void save() {
        interestsSaved = getInterests();
        skillsSaved    = getSkills();
        educationSaved = getEducation();
        statusSaved    = getStatus();
        commentsSaved  = getComments();
    }

    public void restore() {
        setInterests(interestsSaved);
        setSkills(skillsSaved);
        setEducation(educationSaved);
        setStatus(statusSaved);
        setComments(commentsSaved);
    }

    /**
     * Returns true when any of the four bitmasks or the comment text differs from the snapshot.
     * Comment text is compared with equals, so only an identical string counts as unchanged.
     */
    public boolean isChanged() {
        if(getInterests() == interestsSaved &&
           getSkills()    == skillsSaved    &&
           getEducation() == educationSaved &&
           getStatus()    == statusSaved    &&
           getComments().equals(commentsSaved)) return false;
        return true;
    }

    /**
     * Sums 2^index over the selected indices; indices 0, 2 and 3 give 1 + 4 + 8 = 13. With at most
     * 63 entries the highest index is 62, so the sum stays a positive long and each power of two
     * converts exactly from double.
     */
    private long getSelectedEncoded(JList list) {
        int[] selectedIndices = list.getSelectedIndices();
        long encoded = 0l;
        for(int i = 0; i < selectedIndices.length; i++) {
            encoded += new Double(Math.pow(2.0, selectedIndices[i])).longValue();
        }
        return encoded;
    }

    /**
     * Reads bits from the low end by repeated halving. For 13: remainder 1 gives index 0; 6 gives
     * nothing; 3 gives index 2; 1 gives index 3; the result is {0, 2, 3}. Zero or a negative value
     * returns an empty array.
     */
    private int[] getSelectedDecoded(long encoded) {
        long encodedRemaining = encoded;
        ArrayList arrayList = new ArrayList();
        int i = 0;
        while(encodedRemaining > 0) {
            if(encodedRemaining % 2 > 0) {
                arrayList.add(new Integer(i));
            }
            encodedRemaining = encodedRemaining / 2;
            i++;
        }
        Integer[] integers = (Integer[])arrayList.toArray(new Integer[arrayList.size()]);
        int[] selectedIndices = new int[integers.length];
        for(int j = 0; j < integers.length; j++) {
            selectedIndices[j] = integers[j].intValue();
        }
        return selectedIndices;
    }

    /**
     * The selection is cleared first so bits that are off deselect their entries; indices beyond
     * the list size are ignored by JList.
     */
    private void setSelectedIndices(long encoded, JList list) {
        int[] selectedIndices = getSelectedDecoded(encoded);
        if(list != null) {
            list.clearSelection();
            list.setSelectedIndices(selectedIndices);
        }
    }

    /**
     * Lists longer than 63 entries are cut to the first 63 with a warning, which keeps every index
     * within the bitmask's range.
     */
    private String[] readField(String key) {
        String[] fieldData = InputUtil.parseStringArray((String)SystemDataBean.getAttribute(key));
        String[] fieldLength = null;
        if(fieldData.length <= 63) {
            fieldLength = fieldData;
        } else {
            logger.warn("Sticky note field length exceeds 63: " + key + " - TRUNCATED");
            fieldLength = new String[63];
            System.arraycopy(fieldData, 0, fieldLength, 0, fieldLength.length);
        }
        return fieldLength;
    }
}
