/*
 * Builds a settings tab for picking the sound clip played for four chat events (greeting, message
 * received, message sent, new session), switching each on or off, and importing new clip files
 * into the audio directory. Labels, keys and stored values are read from SystemDataBean when the
 * class loads and when the panel is built. init lays out the grid, and actionPerformed handles
 * playback, the file chooser and import. The four getters turn each combo selection into a
 * directory path, and isChanged, getProperties and commitUpdate read those getters and the enabled
 * buttons. commitUpdate writes the choices back to SystemDataBean and passes the enabled flags to
 * ChatDialogBasic and SessionPane.
 */
package support;

import core.ChatDialogBasic;
import core.SessionPane;

import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.log4j.Logger;

import shared.InputUtil;
import shared.SystemUtil;

public class Settings2Panel extends JPanel implements ActionListener {

  private static final long serialVersionUID = 1L;
  // Constants
  private static final String FILESEPARATOR = "/";
  /**
   * Compared against FILELIST so a blank static listing is handled like a missing one.
   */
  private static final String EMPTY = "";
  /**
   * Keys for the four stored clip paths, in the order greeting, message received, message sent,
   * new session; getProperties and commitUpdate write back under the same keys.
   */
  private static final String KEY_AUDIOCLIP0 = "Audio.Clip0";
  private static final String KEY_AUDIOCLIP1 = "Audio.Clip1";
  private static final String KEY_AUDIOCLIP2 = "Audio.Clip2";
  private static final String KEY_AUDIOCLIP3 = "Audio.Clip3";
  private static final String KEY_AUDIODIRECTORY = "Audio.Directory";
  private static final String KEY_PLAYICON = "Audio.Icon.Play";
  /**
   * Static listing of clip names, parsed by InputUtil.parseStringArray and used instead of a
   * directory scan when webstart.use is true.
   */
  private static final String KEY_AUDIOFILES = "Audio.Files";
  /**
   * Keys for the four per-event enabled flags, which this class writes as the strings true or
   * false.
   */
  private static final String KEY_GREETINGENABLED = "Audio.Greeting.Enabled";
  private static final String KEY_MSGRECDENABLED = "Audio.MsgRcd.Enabled";
  private static final String KEY_MSGSENTENABLED = "Audio.MsgSent.Enabled";
  private static final String KEY_NEWSESSIONENABLED = "Audio.NewSession.Enabled";
  private static final String KEY_TAB = "Settings.Tab.2";
  private static final String KEY_PROMPT = "Settings.Prompt.2";
  private static final String KEY_RESET = "Settings.Reset.2";
  private static final String KEY_GREETING = "Settings.Sound.Greeting";
  private static final String KEY_MSGRECD = "Settings.Sound.MsgRcd";
  private static final String KEY_MSGSENT = "Settings.Sound.MsgSent";
  private static final String KEY_NEWSESSION = "Settings.Sound.NewSession";
  private static final String KEY_COLUMNEVENT = "Settings.Column.Event";
  private static final String KEY_COLUMNSOURCE = "Settings.Column.Source";
  private static final String KEY_COLUMNPLAY = "Settings.Column.Play";
  private static final String KEY_COLUMNENABLED = "Settings.Column.Enabled";
  private static final String KEY_CHOOSERICON = "File.Chooser.Icon";
  private static final String KEY_CHOOSERTOOLTIP = "Settings.Chooser.Tooltip";
  private static final String KEY_IMPORTPROMPT = "Settings.Sound.Import.Prompt";
  private static final String KEY_IMPORTBUTTON = "Settings.Sound.Import.Button";
  private static final String KEY_IMPORTTOOLTIP = "Settings.Sound.Tooltip.Import";
  private static final String KEY_PLAYTOOLTIP = "Settings.Sound.Tooltip.Play";
  private static final String KEY_IMPORTMESSAGESUCCESS = "Settings.Sound.Message.Success";
  private static final String KEY_IMPORTMESSAGEFAILURE = "Settings.Sound.Message.Failure";
  private static final String KEY_USEWEBSTART = "webstart.use";
  // Properties
  private static String TAB =
          (String) SystemDataBean.getAttribute(KEY_TAB);
  /**
   * These statics are read once, when the class loads, so a later change to these SystemDataBean
   * attributes reaches no panel; an absent attribute leaves its field null.
   */
  private static String PROMPT =
          (String) SystemDataBean.getAttribute(KEY_PROMPT);
  private static String RESET =
          (String) SystemDataBean.getAttribute(KEY_RESET);
  private static String GREETING =
          (String) SystemDataBean.getAttribute(KEY_GREETING);
  private static String MSGRCD =
          (String) SystemDataBean.getAttribute(KEY_MSGRECD);
  private static String MSGSENT =
          (String) SystemDataBean.getAttribute(KEY_MSGSENT);
  private static String NEWSESSION =
          (String) SystemDataBean.getAttribute(KEY_NEWSESSION);
  private static String AUDIODIRECTORY =
          (String) SystemDataBean.getAttribute(KEY_AUDIODIRECTORY);
  private static String FILELIST =
    (String) SystemDataBean.getAttribute(KEY_AUDIOFILES);
  private static String COLUMNEVENT =
          (String) SystemDataBean.getAttribute(KEY_COLUMNEVENT);
  private static String COLUMNSOURCE =
          (String) SystemDataBean.getAttribute(KEY_COLUMNSOURCE);
  private static String COLUMNPLAY =
          (String) SystemDataBean.getAttribute(KEY_COLUMNPLAY);
  private static String COLUMNENABLED =
          (String) SystemDataBean.getAttribute(KEY_COLUMNENABLED);
  /**
   * The icon path is resolved as a class resource, and one ImageIcon is shared by all five play
   * buttons.
   */
  private static ImageIcon PLAYICON =
          new ImageIcon(
                  Settings2Panel.class.getResource(
                          (String) SystemDataBean.getAttribute(KEY_PLAYICON)));
  private static ImageIcon CHOOSERICON =
          new ImageIcon(
                  Settings3Panel.class.getResource(
                          (String) SystemDataBean.getAttribute(KEY_CHOOSERICON)));
  private static String CHOOSERTOOLTIP =
          (String) SystemDataBean.getAttribute(KEY_CHOOSERTOOLTIP);
  private static String IMPORTPROMPT =
          (String) SystemDataBean.getAttribute(KEY_IMPORTPROMPT);
  private static String IMPORTBUTTON =
          (String) SystemDataBean.getAttribute(KEY_IMPORTBUTTON);
  private static String IMPORTMESSAGESUCCESS =
          (String) SystemDataBean.getAttribute(KEY_IMPORTMESSAGESUCCESS);
  private static String IMPORTMESSAGEFAILURE =
          (String) SystemDataBean.getAttribute(KEY_IMPORTMESSAGEFAILURE);
  private static String IMPORTTOOLTIP =
          (String) SystemDataBean.getAttribute(KEY_IMPORTTOOLTIP);
  private static String PLAYTOOLTIP =
          (String) SystemDataBean.getAttribute(KEY_PLAYTOOLTIP);
  /**
   * Boolean.valueOf gives false for null or any string other than true, ignoring case, so a
   * missing webstart.use key selects the directory scan and shows the import row. Unlike the
   * statics above, this is read for each new panel.
   */
  private boolean useWebstart = Boolean.valueOf((String)
          SystemDataBean.getAttribute(KEY_USEWEBSTART));
  // Members
  private JButton playButton;
  private JButton chooserButton;
  private JButton importButton;
  private JTextField importFile;
  private JComboBox greetingCombo;
  private JComboBox msgRcdCombo;
  private JComboBox msgSentCombo;
  private JComboBox newSessionCombo;
  /**
   * Clip paths as stored when the panel was built; they are the baseline for isChanged and the
   * fallback when a combo has no selection. Nothing in this class updates them after construction,
   * commitUpdate included.
   */
  private String currentGreeting = (String)
          SystemDataBean.getAttribute(KEY_AUDIOCLIP0);
  private String currentMsgRcd = (String)
          SystemDataBean.getAttribute(KEY_AUDIOCLIP1);
  private String currentMsgSent = (String)
          SystemDataBean.getAttribute(KEY_AUDIOCLIP2);
  private String currentNewSession = (String)
          SystemDataBean.getAttribute(KEY_AUDIOCLIP3);
  private JCheckBox resetCheck;
  private JButton greetingPlayButton;
  private JButton msgRcdPlayButton;
  private JButton msgSentPlayButton;
  private JButton newSessionPlayButton;
  /**
   * Stored enabled flags; a missing or unrecognised value counts as false.
   */
  private boolean currentGreetingEnabled = Boolean.valueOf((String)
          SystemDataBean.getAttribute(KEY_GREETINGENABLED)).booleanValue();
  private boolean currentMsgRcdEnabled = Boolean.valueOf((String)
          SystemDataBean.getAttribute(KEY_MSGRECDENABLED)).booleanValue();
  private boolean currentMsgSentEnabled = Boolean.valueOf((String)
          SystemDataBean.getAttribute(KEY_MSGSENTENABLED)).booleanValue();
  private boolean currentNewSessionEnabled = Boolean.valueOf((String)
          SystemDataBean.getAttribute(KEY_NEWSESSIONENABLED)).booleanValue();
  private JRadioButton greetingEnabledButton;
  private JRadioButton msgRcdEnabledButton;
  private JRadioButton msgSentEnabledButton;
  private JRadioButton newSessionEnabledButton;

  static Logger logger = Logger.getLogger(Settings2Panel.class);

  /**
   * All components are built in init, so the getters and action handlers can rely on non-null
   * fields once construction returns.
   */
  public Settings2Panel() {
    super();
    init();
  }

  /**
   * If no file list can be built, the combos start empty and the getters keep the stored clips.
   * The getters, isChanged, getProperties and commitUpdate all read these components.
   */
  private void init() {

    // Only the directory branch uses this File, and it checks it for null before use.
    File audioFileDir = SystemUtil.getFile(AUDIODIRECTORY);
    // Starts empty so each failure path below still hands the combos a valid array, which leaves
    // them with no selection.
    String[] audioFileList = new String[0];
    if (useWebstart) {
      if (FILELIST == null || FILELIST.equals(EMPTY)) {
        logger.error("File listing is empty");
      } else {
        logger.info("Using static file listing");
        audioFileList = InputUtil.parseStringArray(FILELIST);
      }
    } else {
      if (audioFileDir != null && (audioFileDir.isDirectory())) {
        // Lists bare file names, not paths, ending in .au, .wav or .mid; the combos hold these
        // names and the getters prefix AUDIODIRECTORY. SuffixFileFilter matches case-sensitively
        // by default, so a file named DING.WAV is left out.
        audioFileList = audioFileDir.list(
                new SuffixFileFilter(
                        new String[]{
                                ".au", ".wav", ".mid"}));
      } else {
        logger.warn("Directory does not exist:" + AUDIODIRECTORY);
      }
    }
    // Create components
    // Dropdowns
    greetingCombo = new JComboBox(
            audioFileList);
    // An uneditable JComboBox ignores setSelectedItem for an item not in its list, so if the
    // stored file name is absent the combo keeps its default of the first entry. getGreeting then
    // returns that entry, and isChanged reports a change though the user touched nothing. With an
    // empty list the selection stays null.
    greetingCombo.setSelectedItem(
            new File(currentGreeting).getName());
    msgRcdCombo = new JComboBox(
            audioFileList);
    msgRcdCombo.setSelectedItem(
            new File(currentMsgRcd).getName());
    msgSentCombo = new JComboBox(
            audioFileList);
    msgSentCombo.setSelectedItem(
            new File(currentMsgSent).getName());
    newSessionCombo = new JComboBox(
            audioFileList);
    newSessionCombo.setSelectedItem(
            new File(currentNewSession).getName());
    // Checkbox
    resetCheck = new JCheckBox(RESET);
    // Buttons
    // Play buttons
    greetingPlayButton = new JButton(PLAYICON);
    // All play buttons share this listener, and actionPerformed tells them apart by identity, so a
    // new button needs its own branch there.
    greetingPlayButton.addActionListener(this);
    greetingPlayButton.setToolTipText(PLAYTOOLTIP);
    msgRcdPlayButton = new JButton(PLAYICON);
    msgRcdPlayButton.addActionListener(this);
    msgRcdPlayButton.setToolTipText(PLAYTOOLTIP);
    msgSentPlayButton = new JButton(PLAYICON);
    msgSentPlayButton.addActionListener(this);
    msgSentPlayButton.setToolTipText(PLAYTOOLTIP);
    newSessionPlayButton = new JButton(PLAYICON);
    newSessionPlayButton.addActionListener(this);
    newSessionPlayButton.setToolTipText(PLAYTOOLTIP);
    // Enabled buttons
    greetingEnabledButton = new JRadioButton("", currentGreetingEnabled);
    // These radio buttons are in no ButtonGroup, so each toggles on its own like a checkbox; the
    // empty text leaves labelling to the Enabled column heading.
    msgRcdEnabledButton = new JRadioButton("", currentMsgRcdEnabled);
    msgSentEnabledButton = new JRadioButton("", currentMsgSentEnabled);
    newSessionEnabledButton = new JRadioButton("", currentNewSessionEnabled);
    // Import file
    importFile = new JTextField(EMPTY, 20);
    // The three import-row buttons are created and wired in both modes, but they are placed on the
    // panel only when useWebstart is false.
    playButton = new JButton(PLAYICON);
    importButton = new JButton(IMPORTBUTTON);
    chooserButton = new JButton(CHOOSERICON);
    playButton.addActionListener(this);
    chooserButton.addActionListener(this);
    importButton.addActionListener(this);
    playButton.setToolTipText(PLAYTOOLTIP);
    chooserButton.setToolTipText(CHOOSERTOOLTIP);
    importButton.setToolTipText(IMPORTTOOLTIP);
    // Create panel to hold the components
    JPanel settingsPanel = new JPanel(
            new GridBagLayout());
    // One constraints object is reused for every cell; GridBagLayout copies the values at each
    // add, so a field set for one column carries into the next until it is set again, which is why
    // gridwidth and fill are reassigned per column.
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    c.ipadx = 3;
    c.ipady = 3;
    Insets padding = new Insets(5, 10, 5, 10);
    c.insets = padding;
    // Column 1
    c.gridx = 0;
    // Column 0 holds the event labels, columns 1-2 the combos, column 3 the play buttons, column 4
    // the enabled buttons and column 5 blank labels; row 0 holds headings and rows 1-4 the events
    // in clip order.
    c.gridy = 0;
    settingsPanel.add(
            new JLabel(COLUMNEVENT, SwingConstants.CENTER), c);
    // Rows 1-...
    c.gridy = 1;
    settingsPanel.add(
            new JLabel(GREETING, SwingConstants.LEFT), c);
    c.gridy = 2;
    settingsPanel.add(
            new JLabel(MSGRCD, SwingConstants.LEFT), c);
    c.gridy = 3;
    settingsPanel.add(
            new JLabel(MSGSENT, SwingConstants.LEFT), c);
    c.gridy = 4;
    settingsPanel.add(
            new JLabel(NEWSESSION, SwingConstants.LEFT), c);
    // Import prompt
    if (!useWebstart) {
      // Row 5 is the import row: prompt, path field, play, chooser and import buttons fill columns
      // 0 to 5 from left to right.
      c.gridy = 5;
      settingsPanel.add(
              new JLabel(IMPORTPROMPT, SwingConstants.LEFT), c);
    }
    // Column 2
    c.gridx = 1;
    // The combos span gridx 1 and 2, which is why the next column starts at gridx 3.
    c.gridwidth = 2;
    c.gridy = 0;
    settingsPanel.add(
            new JLabel(COLUMNSOURCE, SwingConstants.CENTER), c);
    // Rows 1-...
    c.gridy = 1;
    settingsPanel.add(greetingCombo, c);
    c.gridy = 2;
    settingsPanel.add(msgRcdCombo, c);
    c.gridy = 3;
    settingsPanel.add(msgSentCombo, c);
    c.gridy = 4;
    settingsPanel.add(newSessionCombo, c);
    // Import file
    if (!useWebstart) {
      c.gridy = 5;
      settingsPanel.add(importFile, c);
    }
    // Column 3
    c.gridx = 3;
    c.gridwidth = 1;
    c.gridy = 0;
    settingsPanel.add(
            new JLabel(COLUMNPLAY, SwingConstants.CENTER), c);
    // Rows 1-...
    c.gridy = 1;
    // From here on fill is NONE, so buttons keep their preferred size instead of stretching to the
    // column width; the column 3 heading above was still added with HORIZONTAL fill.
    c.fill = GridBagConstraints.NONE;
    settingsPanel.add(greetingPlayButton, c);
    c.gridy = 2;
    settingsPanel.add(msgRcdPlayButton, c);
    c.gridy = 3;
    settingsPanel.add(msgSentPlayButton, c);
    c.gridy = 4;
    settingsPanel.add(newSessionPlayButton, c);
    // Import file
    if (!useWebstart) {
      c.gridy = 5;
      settingsPanel.add(playButton, c);
    }
    // Column 4
    c.gridx = 4;
    c.gridwidth = 1;
    c.gridy = 0;
    settingsPanel.add(
            new JLabel(COLUMNENABLED, SwingConstants.CENTER), c);
    // Rows 1-...
    c.gridy = 1;
    c.fill = GridBagConstraints.NONE;
    settingsPanel.add(greetingEnabledButton, c);
    c.gridy = 2;
    settingsPanel.add(msgRcdEnabledButton, c);
    c.gridy = 3;
    settingsPanel.add(msgSentEnabledButton, c);
    c.gridy = 4;
    settingsPanel.add(newSessionEnabledButton, c);
    // Import file
    if (!useWebstart) {
      c.gridy = 5;
      settingsPanel.add(chooserButton, c);
    }
    // Column 5
    c.gridx = 5;
    c.gridwidth = 1;
    c.gridy = 0;
    // Empty labels fill column 5 in rows 0-4, leaving the import button alone in that column in
    // row 5.
    settingsPanel.add(new JLabel(""), c);
    // Rows 1-...
    c.gridy = 1;
    c.fill = GridBagConstraints.NONE;
    settingsPanel.add(new JLabel(""), c);
    c.gridy = 2;
    settingsPanel.add(new JLabel(""), c);
    c.gridy = 3;
    settingsPanel.add(new JLabel(""), c);
    c.gridy = 4;
    settingsPanel.add(new JLabel(""), c);
    // Import file
    if (!useWebstart) {
      c.gridy = 5;
      settingsPanel.add(importButton, c);
    }
    // Prompt on top, grid in the centre and reset checkbox at the bottom, with a 15-pixel vertical
    // gap between regions.
    setLayout(new BorderLayout(2, 15));
    add(
            new JLabel(PROMPT),
            BorderLayout.NORTH);
    add(
            settingsPanel,
            BorderLayout.CENTER);
    add(resetCheck,
            BorderLayout.SOUTH);
  }

  public void actionPerformed(ActionEvent evt) {
    // Get component that generated event
    if (!(evt.getSource() instanceof JButton)) {
      return;
    }
    JButton src = (JButton) evt.getSource();
    JFileChooser chooser = null;
    JFileFilter filter = null;
    File audioFileDir = null;
    File audioFile = null;
    AudioClip clip = null;
    // Event play buttons play the path their getter builds, so they sound the current combo
    // selection rather than the stored clip; if Audio.loadFile returns null, nothing plays and no
    // message is shown.
    if (src == greetingPlayButton) {
      clip = Audio.loadFile(getGreeting());
      if (clip != null) {
        clip.play();
      }
    } else if (src == msgRcdPlayButton) {
      clip = Audio.loadFile(getMsgRcd());
      if (clip != null) {
        clip.play();
      }
    } else if (src == msgSentPlayButton) {
      clip = Audio.loadFile(getMsgSent());
      if (clip != null) {
        clip.play();
      }
    } else if (src == newSessionPlayButton) {
      clip = Audio.loadFile(getNewSession());
      if (clip != null) {
        clip.play();
      }
    } else if (src == playButton) {
      // Plays whatever text the import field holds, before any copy; on failure it shows the
      // failure dialog and selects the field text so the user can retype it.
      clip = Audio.loadFile(importFile.getText());
      if (clip != null) {
        clip.play();
      } else {
        HsJOptionPane.showMessageDialog(null,
                IMPORTMESSAGEFAILURE, TAB,
                JOptionPane.INFORMATION_MESSAGE);
        importFile.requestFocus();
        importFile.selectAll();
      }
    } else if (src == chooserButton) {
      // A new chooser is made on each click, so no last-visited folder is kept; the filter is
      // added as an extra choice and the default all-files filter stays available. Approving only
      // fills the text field; nothing is copied yet.
      chooser = new JFileChooser();
      filter = new JFileFilter();
      filter.addType(".au");
      filter.addType(".wav");
      filter.addType(".mid");
      filter.setDescription("au, wav, mid files");
      chooser.addChoosableFileFilter(filter);
      int returnVal = chooser.showOpenDialog(null);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        importFile.setText(chooser.getSelectedFile().getPath());
      }
    } else if (src == importButton) {
      // Import copies the file under its own name into AUDIODIRECTORY; the check below rejects a
      // missing file or a directory before any copy.
      audioFileDir = SystemUtil.getFile(AUDIODIRECTORY);
      audioFile = new File(importFile.getText());
      if (!(audioFile.exists() && audioFile.isFile())) {
        HsJOptionPane.showMessageDialog(null,
                IMPORTMESSAGEFAILURE, TAB,
                JOptionPane.INFORMATION_MESSAGE);
        importFile.requestFocus();
        importFile.selectAll();
        return;
      }
      try {
        // FileUtils.copyFileToDirectory overwrites a same-named file already in the directory. The
        // name is then appended to all four combos without changing a selection that already
        // exists, but when a combo was empty the first item added becomes its selection, which
        // changes what its getter returns.
        FileUtils.copyFileToDirectory(audioFile, audioFileDir);
        String audioFileName = audioFile.getName();
        greetingCombo.addItem(audioFileName);
        msgRcdCombo.addItem(audioFileName);
        msgSentCombo.addItem(audioFileName);
        newSessionCombo.addItem(audioFileName);
        HsJOptionPane.showMessageDialog(null,
                IMPORTMESSAGESUCCESS, TAB,
                JOptionPane.INFORMATION_MESSAGE);
      } catch (IOException ioe) {
        // A copy failure is only printed to standard output and no dialog is shown; the combos
        // stay unchanged because addItem comes after the copy.
        System.out.println("ERROR:" + ioe.getMessage());
      }
    }
  }

  public String getTabTitle() {
    return TAB;
  }

  /**
   * While checked, this makes isChanged return true; getProperties and commitUpdate do not read
   * it.
   */
  public boolean isResetSelected() {
    return resetCheck.isSelected();
  }

  /**
   * Builds the full path from AUDIODIRECTORY and the selected name, adding a slash only when the
   * directory lacks one: with sounds or with sounds/ the result for ding.wav is sounds/ding.wav.
   * The other three getters follow the same rule.
   */
  public String getGreeting() {
    if (greetingCombo.getSelectedItem() == null) {
      return currentGreeting; // empty listing: the stored clip stays
    }
    String selected = greetingCombo.getSelectedItem().toString();
    return AUDIODIRECTORY.endsWith(FILESEPARATOR)
            ? AUDIODIRECTORY + selected
            : AUDIODIRECTORY + FILESEPARATOR + selected;
  }

  public String getMsgRcd() {
    if (msgRcdCombo.getSelectedItem() == null) {
      return currentMsgRcd; // empty listing: the stored clip stays
    }
    String selected = msgRcdCombo.getSelectedItem().toString();
    return AUDIODIRECTORY.endsWith(FILESEPARATOR)
            ? AUDIODIRECTORY + selected
            : AUDIODIRECTORY + FILESEPARATOR + selected;
  }

  public String getMsgSent() {
    if (msgSentCombo.getSelectedItem() == null) {
      return currentMsgSent; // empty listing: the stored clip stays
    }
    String selected = msgSentCombo.getSelectedItem().toString();
    return AUDIODIRECTORY.endsWith(FILESEPARATOR)
            ? AUDIODIRECTORY + selected
            : AUDIODIRECTORY + FILESEPARATOR + selected;
  }

  public String getNewSession() {
    if (newSessionCombo.getSelectedItem() == null) {
      return currentNewSession; // empty listing: the stored clip stays
    }
    String selected = newSessionCombo.getSelectedItem().toString();
    return AUDIODIRECTORY.endsWith(FILESEPARATOR)
            ? AUDIODIRECTORY + selected
            : AUDIODIRECTORY + FILESEPARATOR + selected;
  }

  /**
   * Returns true when any clip path or enabled flag differs from the values read at construction,
   * or reset is checked. Paths are compared as strings, so a stored clip held as an absolute path
   * counts as changed once the getter rebuilds it from AUDIODIRECTORY.
   */
  public boolean isChanged() {
    return (getGreeting().equals(currentGreeting)
            && getMsgRcd().equals(currentMsgRcd)
            && getMsgSent().equals(currentMsgSent)
            && getNewSession().equals(currentNewSession)
            && greetingEnabledButton.isSelected() == currentGreetingEnabled
            && msgRcdEnabledButton.isSelected() == currentMsgRcdEnabled
            && msgSentEnabledButton.isSelected() == currentMsgSentEnabled
            && newSessionEnabledButton.isSelected() == currentNewSessionEnabled
            && !isResetSelected())
            ? false
            : true;
  }

  /**
   * Always returns 0, since no saved value on this tab comes from free text.
   */
  public int validateFields() {
    // Nothing to validate
    return 0;
  }

  /**
   * Returns a new Properties with the same eight keys and values that commitUpdate writes, flags
   * as the literal strings true and false; the reset checkbox is not included.
   */
  public Properties getProperties() {
    Properties props = new Properties();
    props.setProperty(KEY_AUDIOCLIP0, getGreeting());
    props.setProperty(KEY_AUDIOCLIP1, getMsgRcd());
    props.setProperty(KEY_AUDIOCLIP2, getMsgSent());
    props.setProperty(KEY_AUDIOCLIP3, getNewSession());
    props.setProperty(KEY_GREETINGENABLED,
            greetingEnabledButton.isSelected() ? "true" : "false");
    props.setProperty(KEY_MSGRECDENABLED,
            msgRcdEnabledButton.isSelected() ? "true" : "false");
    props.setProperty(KEY_MSGSENTENABLED,
            msgSentEnabledButton.isSelected() ? "true" : "false");
    props.setProperty(KEY_NEWSESSIONENABLED,
            newSessionEnabledButton.isSelected() ? "true" : "false");
    return props;
  }

  public void commitUpdate() {
    // Apply changed values to System
    SystemDataBean.setAttribute(KEY_AUDIOCLIP0, getGreeting());
    SystemDataBean.setAttribute(KEY_AUDIOCLIP1, getMsgRcd());
    SystemDataBean.setAttribute(KEY_AUDIOCLIP2, getMsgSent());
    // All four clip paths are written before Audio.reload is called and the enabled flags only
    // after it, so the reload runs once every clip key holds its new value.
    SystemDataBean.setAttribute(KEY_AUDIOCLIP3, getNewSession());
    // Reload audio
    Audio.reload();
    // Get boolean values
    SystemDataBean.setAttribute(KEY_GREETINGENABLED,
            greetingEnabledButton.isSelected() ? "true" : "false");
    SystemDataBean.setAttribute(KEY_MSGRECDENABLED,
            msgRcdEnabledButton.isSelected() ? "true" : "false");
    SystemDataBean.setAttribute(KEY_MSGSENTENABLED,
            msgSentEnabledButton.isSelected() ? "true" : "false");
    SystemDataBean.setAttribute(KEY_NEWSESSIONENABLED,
            newSessionEnabledButton.isSelected() ? "true" : "false");
    // Set boolean values
    // ChatDialogBasic loads only after a login (its statics need the auth result); until then
    // it reads the two flags set above when it loads
    if (SystemDataBean.getAttribute("Auth.Result.Bean") != null) {
      ChatDialogBasic.setAudioMsgRcdEnabled(msgRcdEnabledButton.isSelected());
      ChatDialogBasic.setAudioMsgSentEnabled(msgSentEnabledButton.isSelected());
    }
    // SessionPane is updated whether or not a login has happened, unlike ChatDialogBasic above;
    // the received and sent flags reach SystemDataBean in either case.
    SessionPane.setAudioNewSessionEnabled(newSessionEnabledButton.isSelected());
  }
}
