package core;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import shared.InputUtil;

import support.HsJOptionPane;
import support.SystemDataBean;

/**
 *  LinkmapTableDialogPane provides the main panel for LinkmapTbl dialogs.
 * common code for assembling this pane is placed in methods here.
 *
 * @see LinkmapTableDialogEdit
 */

// Pane consists of 3 sub panels:
// -Top panel with a single line prompt
// -Middle, Main panel contains views of the data
// -Bottom an empty label acting as a border
public class LinkmapTableDialogPane extends JPanel
{
    private static final long serialVersionUID = 1L;
    // Components used throughout the class
    private LinkmapTable linkmapTable;
    private JLabel prompt;
    private JLabel codeLabel;
    private JLabel colorLabel;
    private JLabel groupLabel;
    private JTextField name;
    private JTextField code;
    private JTextField group;
    private JTextArea memory;
    private JComboBox color;
    private static final String KEY_COLORS = "Linkmap.Color.Spectrum";
    /**
     * Parsed once per class load. Each entry is a packed RGB int. The pane stores and returns a
     * position in this list, not the RGB value, so reordering the configured list changes the
     * color of existing links.
     */
    private static int[] RGBCOLORS = InputUtil.parseIntArray((String) SystemDataBean
            .getAttribute(KEY_COLORS));
    private String oldNameValue;
    private String oldMemoryValue;
    private String oldCodeValue;
    private String oldGroupValue;
    private int oldColorValue;
    private static final String KEY_NAME = "Linkmap.Pane.Name";
    private static final String KEY_MEMORY = "Linkmap.Pane.Memory";
    private static final String KEY_ATTRIBUTE = "Linkmap.Pane.Attribute";
    private static final String KEY_CODE = "Linkmap.Pane.Code";
    private static final String KEY_COLOR = "Linkmap.Pane.Color";
    private static final String KEY_GROUP = "Linkmap.Pane.Group";
    private static final String KEY_VALIDATETITLE = "Linkmap.Validate.Title";
    private static final String KEY_VALIDATEMSGA = "Linkmap.Validate.MsgA";
    private static final String KEY_VALIDATEMSGB = "Linkmap.Validate.MsgB";
    private static final String KEY_VALIDATEOPTIONS = "Linkmap.Validate.Buttons";
    private static final String KEY_VALIDPROTOCOL = "Protocol.Valid.List1";
    private static final String LABEL_NAME = (String) SystemDataBean.getAttribute(KEY_NAME);
    private static final String LABEL_MEMORY = (String) SystemDataBean.getAttribute(KEY_MEMORY);
    private static final String LABEL_ATTRIBUTE = (String) SystemDataBean
            .getAttribute(KEY_ATTRIBUTE);
    private static final String LABEL_CODE = (String) SystemDataBean.getAttribute(KEY_CODE);
    private static final String LABEL_COLOR = (String) SystemDataBean.getAttribute(KEY_COLOR);
    private static final String LABEL_GROUP = (String) SystemDataBean.getAttribute(KEY_GROUP);
    private static final String validateTitle = (String) SystemDataBean
            .getAttribute(KEY_VALIDATETITLE);
    /**
     * Entries are trimmed when compared, but they are not lowercased. Only lowercase entries can
     * match, because the URL is lowercased before the check.
     */
    private Vector<String> validProtocol = InputUtil.parseVector((String) SystemDataBean
            .getAttribute(KEY_VALIDPROTOCOL));
    static Logger logger = Logger.getLogger(LinkmapTableDialogPane.class);

    /**
     * LinkmapTableDialogPane creates a main panel with 3 subPanels
     */
    public LinkmapTableDialogPane()
    {
        super();
        name = new JTextField(30); // component is sized for 30 ISO-latin1 char.
        memory = new JTextArea("", 5, 40); // component is sized for 5 rows of 40 char.
        memory.setLineWrap(true); // enable wrapping case long text messes up GUI
        memory.setWrapStyleWord(true); // enable wrapping case long text messes up GUI

        this.setLayout(new BorderLayout(10, 25));

        // Create 3 subpanels: prompt, main, and options
        JPanel main = new JPanel(new BorderLayout(10, 25));
        prompt = new JLabel(); // there is an empty line when a dialog starts
        JPanel namePanel = new JPanel(new BorderLayout(0, 5)); // 0,5 is H,V gap
        namePanel.add(name, BorderLayout.CENTER); // name field fills this panel
        namePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createEmptyBorder(), LABEL_NAME));
        main.add(namePanel, BorderLayout.NORTH);

        JPanel memoryPanel = new JPanel(new BorderLayout(0, 5));
        memoryPanel.add(new JScrollPane(memory), BorderLayout.CENTER); // memory
                                                                        // field
                                                                        // fills
                                                                        // this
                                                                        // panel
        memoryPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createEmptyBorder(), LABEL_MEMORY));
        main.add(memoryPanel, BorderLayout.CENTER);
        // The combo box holds Integer items because ColoredRenderer casts each value to Integer.
        Vector<Integer> RGBvector = new Vector<Integer>();
        for (int i = 0; i < RGBCOLORS.length; i++)
            RGBvector.add( Integer.valueOf(RGBCOLORS[i]) );

        JPanel attributePanel = new JPanel();
        codeLabel = new JLabel(LABEL_CODE);
        code = new JTextField(3); // field sized for 3 columns
        colorLabel = new JLabel(LABEL_COLOR);
        // A JComboBox built from a non-empty Vector selects its first item, so getColor starts at
        // 0. With an empty spectrum it starts at -1.
        color = new JComboBox(RGBvector);
        color.setRenderer(new ColoredRenderer());
        groupLabel = new JLabel(LABEL_GROUP);
        group = new JTextField(5); // field sized for 5 columns
        attributePanel.add(codeLabel);
        attributePanel.add(code);
        attributePanel.add(new JLabel("     "));
        attributePanel.add(colorLabel);
        attributePanel.add(color);
        attributePanel.add(new JLabel("     "));
        attributePanel.add(groupLabel);
        attributePanel.add(group);
        attributePanel.setBorder(BorderFactory.createTitledBorder(LABEL_ATTRIBUTE));
        main.add(attributePanel, BorderLayout.SOUTH);

        this.add(prompt, BorderLayout.NORTH);
        this.add(main, BorderLayout.CENTER);
        this.add(new JLabel(""), BorderLayout.SOUTH); // like a border on south
                                                        // side

        setOldValues();
    }

    /** setEditableName changes the writing permission for TextField name */
    public void setEditableName(boolean canEdit)
    {
        name.setEditable(canEdit);
    }

    /** setEditableMemory changes the writing permission for TextArea memory */
    public void setEditableMemory(boolean canEdit)
    {
        memory.setEditable(canEdit);
    }

    /** setEditableCode changes the writing permission for TextField code */
    public void setEditableCode(boolean canEdit)
    {
        code.setEditable(canEdit);
    }

    /** setEditableGroup changes the writing permission for TextField group */
    public void setEditableGroup(boolean canEdit)
    {
        group.setEditable(canEdit);
    }

    /** setEditableColor enables or disables the JComboBox color */
    public void setEditableColor(boolean canEdit)
    {
        color.setEnabled(canEdit);
    }

    /**
     * populate fills the name, memory, code, group and color fields with the
     * values of the selected table row
     *
     * @param linkmapTable  linkmapTable contains a selected row whose values
     *            fill this component
     */
    public void populate(LinkmapTable linkmapTable)
    {
        int row = linkmapTable.getSelectedRow();

        // With no selected row, the fields and the baseline stay as they were, so isChanged
        // reports false until the user types.
        if (row < 0)
        {
            logger.debug("LinkmapTable has no selected row!!");

            return;
        }

        // setName, setCode and setGroup trim their argument, so none of them may be passed null.
        setName(linkmapTable.getName(row));
        setMemory(linkmapTable.getMemory(row));
        setCode(linkmapTable.getCode(row));
        setGroup(linkmapTable.getGroup(row));
        // The color value is a combo box index. JComboBox throws IllegalArgumentException for any
        // index below -1 or not less than the spectrum size.
        setColor(linkmapTable.getColor(row));

        // store values in a seperate store for later comparison
        // to determine if a change has been made by user
        setOldValues();
    }

    /** set values of this panel before changes are made by user */
    private void setOldValues()
    {
        oldNameValue = getName();
        oldMemoryValue = getMemory();
        oldCodeValue = getCode();
        oldGroupValue = getGroup();
        oldColorValue = getColor();
    }

    /**
     * @return  false when no changes are made by user, true otherwise
     */
    public boolean isChanged()
    {
        // The text is compared exactly, without trimming. Adding a single trailing space to the
        // name counts as a change, because the baseline was stored trimmed.
        if ( getName().equals(oldNameValue) &&
             getMemory().equals(oldMemoryValue) &&
             getCode().equals(oldCodeValue) &&
             getGroup().equals(oldGroupValue) &&
             getColor() == oldColorValue )
            return false; // no changes made
        return true; // something has been changed
    }

    /**
     * validateLink validate that the user has added a valid protocol
     */
    public boolean validateLink(String URL)
    {
        // The URL is lowercased before matching, but the protocol entries are not. An empty
        // protocol list always returns false.
        boolean isValid = false;
        for (Enumeration<String> e = validProtocol.elements(); e.hasMoreElements();)
        {
            String protocol = ((String) e.nextElement()).trim();

            if (URL.toLowerCase().startsWith(protocol))
            {
                isValid = true;
                break;
            }
        }

        return isValid;
    } // end validateLink method

    /**
     * findRowIndex returns an index to the table row which has this name field.
     *
     * @param linkmapTable  linkmapTable with a model to search for a row index
     *            with correct name
     */
    public int findRowIndex(LinkmapTable linkmapTable)
    {
        // Returns -1 when no row matches. When names repeat, the first matching row wins. The
        // comparison is exact and case sensitive against the trimmed model name.
        int rowIndex = -1;

        for (int i = 0; i < linkmapTable.getRowCount(); i++)
            if (getName().equals(linkmapTable.getName(i)))
            {
                rowIndex = i;
                break;
            }

        return rowIndex;
    } // end findRowIndex

    /**
     * showOptionDialog shows a different JOptionPanes depending on value of
     * index. The message panel is shown in an option dialog with this pane as
     * parent.
     *
     * @param index  index into the resource key for different strings
     *
     * @return  int corresponding to which option was selected
     */
    public int showOptionDialog(int index)
    {
        // The keys are built by appending the index. Index 1 reads Linkmap.Validate.MsgA1,
        // Linkmap.Validate.MsgB1 and Linkmap.Validate.Buttons1.
        String msgA = (String) SystemDataBean.getAttribute(KEY_VALIDATEMSGA + index);
        String msgB = (String) SystemDataBean.getAttribute(KEY_VALIDATEMSGB + index);
        String[] option = InputUtil.parseStringArray((String) SystemDataBean
                .getAttribute(KEY_VALIDATEOPTIONS + index));

        // Only for index 2 is the current name appended to the first message line.
        if (index == 2)
            msgA += (getName());

        // A single column with as many rows as needed. The empty label adds space under the two
        // message lines.
        JPanel panel = new JPanel(new GridLayout(0, 1, 0, 5)); // 0,5 is horizontal,
                                                                // vertical gap
        panel.add(new JLabel(msgA));
        panel.add(new JLabel(msgB));
        panel.add(new JLabel(""));

        // Returns the index into option. option[0] is the default button.
        int result = HsJOptionPane.showOptionDialog(this, // use this panel as
                                                            // parent
                panel, validateTitle, JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE, null, option, option[0]);

        return result;
    }

    // accesor methods
    public String getPrompt()
    {
        return prompt.getText();
    }

    public void setPrompt(String aPrompt)
    {
        prompt.setText(aPrompt);
    }

    public String getName()
    {
        return name.getText();
    }

    public void setName(String aName)
    {
        name.setText(aName.trim());
    }

    public String getMemory()
    {
        return memory.getText();
    }

    public void setMemory(String aMemory)
    {
        memory.setText(aMemory);
    }

    public String getCode()
    {
        return code.getText();
    }

    public void setCode(String aCode)
    {
        code.setText(aCode.trim());
    }

    public String getGroup()
    {
        return group.getText();
    }

    public void setGroup(String aGroup)
    {
        group.setText(aGroup.trim());
    }

    public int getColor()
    {
        // Returns the selected position in the spectrum list, not an RGB value.
        return color.getSelectedIndex();
    }

    public void setColor(int aColor)
    {
        color.setSelectedIndex(aColor);
    }

    /**
     * Paints each list cell entirely in its own color: the background and the foreground are
     * equal, so the number is hidden and the cell shows as a swatch.
     */
    class ColoredRenderer extends DefaultListCellRenderer
    {
        static final long serialVersionUID = 1L;

        protected Color m_c = Color.black;
        
        public Component getListCellRendererComponent(JList list, Object value, int index, 
                boolean isSelected, boolean cellHasFocus)
        {
            Component comp = super.getListCellRendererComponent( list, value, index,
                    isSelected, cellHasFocus);
            if (value == null)
                return comp;
            // new Color(int) takes bits 0 to 23 as RGB and is opaque. For example, 0xFF0000 gives
            // red.
            comp.setBackground( new Color(((Integer)value).intValue() ));
            comp.setForeground( new Color(((Integer)value).intValue() ));
            // The color from the last render call is kept so that paint can apply it again just
            // before painting.
            m_c = new Color(((Integer)value).intValue() );
            return comp;
        }
        
        public void paint(Graphics g)
        {
            setBackground(m_c);
            setForeground(m_c);
            super.paint(g);
        }
    }
}
