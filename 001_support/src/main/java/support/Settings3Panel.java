/*
 * Builds a settings tab for the wallpaper. The user picks an image either from a directory listing
 * (source 0) or from any path on disk (source 1), chooses one of five display types, and sees a
 * scaled thumbnail. Labels and the starting wallpaper, type and source are read from
 * SystemDataBean. init builds the controls and then restores that state through setType, setSource
 * and initThumbnail, whose radio selections fire itemStateChanged to enable one group of controls
 * and draw the preview. Callers read the choice back through getWallpaper, getType and getSource,
 * check it with validateFields and isChanged, and apply it with commitUpdate.
 */
package support;

import com.jhlabs.awt.GridLayoutPlus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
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

/**
 * The panel is its own listener for the combo box, the radio buttons and all buttons, so
 * itemStateChanged and actionPerformed tell sources apart by identity comparison with the fields
 * below.
 */
public class Settings3Panel extends JPanel implements ItemListener, ActionListener {
    private static final long serialVersionUID = 1L;
	private static final String FILESEPARATOR = "/";
	private static final String EMPTY = "";
	/**
	 * Bounds of the preview box; setThumbnail fits each image inside 160 by 120 while keeping its
	 * aspect ratio.
	 */
	private static final int THUMBNAILWIDTH = 160;
	private static final int THUMBNAILHEIGHT = 120;

	private static final String KEY_WALLPAPER = "Wallpaper";
	private static final String KEY_IMAGEDIRECTORY = "Wallpaper.Directory";
	private static final String KEY_WALLPAPERTYPE = "Wallpaper.Type";
	private static final String KEY_WALLPAPERFILES = "Wallpaper.Files";
	private static final String KEY_WALLPAPERSOURCE = "Wallpaper.Source";
	private static final String KEY_CHOOSERICON = "File.Chooser.Icon";
	private static final String KEY_CHOOSERTOOLTIP = "Settings.Chooser.Tooltip";
	private static final String KEY_EXTPROMPT = "Settings.Ext.Prompt";
	private static final String KEY_EXTBUTTON = "Settings.Ext.Button";
	private static final String KEY_EXTMESSAGE = "Settings.Ext.Message";
	private static final String KEY_EXTTOOLTIP = "Settings.Ext.Tooltip";
	private static final String KEY_TAB = "Settings.Tab.3";
	private static final String KEY_PROMPT = "Settings.Prompt.3";
	private static final String KEY_RESET = "Settings.Reset.3";
	private static final String KEY_WPRLAB = "Settings.Visual.Wallpaper";
	private static final String KEY_TYPE = "Settings.Visual.Type";
	private static final String KEY_TYPEOPTIONS = "Settings.Visual.Type.Options";
	private static final String KEY_IMPORTBUTTON = "Settings.Import.Button";
	private static final String KEY_IMPORTTOOLTIP = "Settings.Import.Tooltip";
	private static final String KEY_IMPORTMESSAGE = "Settings.Import.Message";
	private static final String KEY_USEWEBSTART = "webstart.use";
	private static final String KEY_USEWEBSTARTSANDBOX = "webstart.sandbox.use";

	/**
	 * Static labels are read once, when the class is initialised, so later changes to these
	 * SystemDataBean attributes do not reach this panel.
	 */
	private static String TAB = (String) SystemDataBean.getAttribute(KEY_TAB);
	private static String PROMPT = (String) SystemDataBean.getAttribute(KEY_PROMPT);
	private static String RESET = (String) SystemDataBean.getAttribute(KEY_RESET);

	private static String WPRLAB = (String) SystemDataBean.getAttribute(KEY_WPRLAB);
	private static String TYPELAB = (String) SystemDataBean.getAttribute(KEY_TYPE);
	private static String IMPORTBUTTON = (String) SystemDataBean.getAttribute(KEY_IMPORTBUTTON);
	private static String IMPORTMESSAGE = (String) SystemDataBean.getAttribute(KEY_IMPORTMESSAGE);
	private static String IMPORTTOOLTIP = (String) SystemDataBean.getAttribute(KEY_IMPORTTOOLTIP);
	private static String CHOOSERTOOLTIP = (String) SystemDataBean.getAttribute(KEY_CHOOSERTOOLTIP);

	private static ImageIcon CHOOSERICON = new ImageIcon(Settings3Panel.class
			.getResource((String) SystemDataBean.getAttribute(KEY_CHOOSERICON)));

	private static String EXTPROMPT = (String) SystemDataBean.getAttribute(KEY_EXTPROMPT);
	private static String EXTBUTTON = (String) SystemDataBean.getAttribute(KEY_EXTBUTTON);
	private static String EXTMESSAGE = (String) SystemDataBean.getAttribute(KEY_EXTMESSAGE);
	private static String EXTTOOLTIP = (String) SystemDataBean.getAttribute(KEY_EXTTOOLTIP);

	/**
	 * Comma-style list parsed by InputUtil in init when running under Webstart, where the image
	 * directory cannot be listed.
	 */
	private static String FILELIST = (String) SystemDataBean.getAttribute(KEY_WALLPAPERFILES);
	private static String IMAGEDIRECTORY = (String) SystemDataBean.getAttribute(KEY_IMAGEDIRECTORY);
	/**
	 * Must hold at least five entries, because init reads indexes 0 to 4 for the five type radio
	 * buttons.
	 */
	private String[] TYPEOPTIONS = InputUtil.parseStringArray((String) SystemDataBean.getAttribute(KEY_TYPEOPTIONS));

	private boolean useWebstart = Boolean.valueOf((String) SystemDataBean.getAttribute(KEY_USEWEBSTART)).booleanValue();
	private boolean useWebstartSandbox = Boolean.valueOf((String) SystemDataBean.getAttribute(KEY_USEWEBSTARTSANDBOX))
			.booleanValue();

	/**
	 * Values loaded at construction are kept unchanged so isChanged can compare the current
	 * controls against them; both integers must parse, or construction throws
	 * NumberFormatException.
	 */
	private String currentWallpaper = (String) SystemDataBean.getAttribute(KEY_WALLPAPER);
	private int currentType = Integer.parseInt((String) SystemDataBean.getAttribute(KEY_WALLPAPERTYPE));
	private int currentSource = Integer.parseInt((String) SystemDataBean.getAttribute(KEY_WALLPAPERSOURCE));

	private JComboBox<String> wallpaperCombo;
	private JRadioButton scaleRadio, stretchRadio, centerRadio, tileRadio, checkerRadio;
	private JLabel thumbnail;
	private JCheckBox resetCheck;
	private JButton browseButton, importButton, chooserButton, extButton;
	private JTextField importFile, extFile;
	private ImportPanel importPanel;
	private JRadioButton internalRadio, externalRadio;

	static Logger logger = Logger.getLogger(Settings3Panel.class);

	public Settings3Panel() {
		init();
	}

	/**
	 * Under Webstart the image names come from the static FILELIST; otherwise they come from
	 * listing IMAGEDIRECTORY. Either way, a missing source makes init return before any control is
	 * created, so the panel stays empty.
	 */
	private void init() {
		String listing[] = null;
		File imageDir = SystemUtil.getFile(IMAGEDIRECTORY);
		if (useWebstart) {
			if (FILELIST == null || FILELIST.equals(EMPTY)) {
				logger.error("File listing is empty");
				return;
			}
			logger.info("Using static file listing");
			listing = InputUtil.parseStringArray(FILELIST);
		} else {
			if (imageDir == null || !imageDir.isDirectory()) {
				logger.warn("Directory does not exist:" + IMAGEDIRECTORY);
				return;
			}
			// Only names ending in .jpg, .gif or .png are listed; File.list returns bare file
			// names, which getWallpaperInternal later joins to IMAGEDIRECTORY.
			listing = imageDir.list(new SuffixFileFilter(new String[] { ".jpg", ".gif", ".png" }));
		}
		importPanel = new ImportPanel();
		ButtonGroup group1 = new ButtonGroup();
		ButtonGroup group2 = new ButtonGroup();
		// Each row below adds exactly five cells, matching the 5 given here. Blank labels fill
		// unused cells so the radio, label, field and button columns stay aligned.
		GridLayoutPlus glp = new GridLayoutPlus(0, 5, 5, 10);
		JPanel centerPanel = new JPanel(glp);

		internalRadio = new JRadioButton();
		centerPanel.add(internalRadio);
		centerPanel.add(new JLabel(WPRLAB, SwingConstants.LEFT));
		wallpaperCombo = new JComboBox<String>(listing);
		wallpaperCombo.addItemListener(this);
		centerPanel.add(wallpaperCombo);
		importButton = new JButton(IMPORTBUTTON);
		importButton.addActionListener(this);
		importButton.setToolTipText(IMPORTTOOLTIP);
		// The import button copies into a local directory, so under Webstart an empty label takes
		// its cell instead.
		if (useWebstart) {
			centerPanel.add(new JLabel(EMPTY));
		} else {
			centerPanel.add(importButton);
		}
		centerPanel.add(new JLabel(""));
		// The external controls are always created and wired, even when they are not added,
		// because setEnabledExternal, getWallpaperExternal and initThumbnail use them
		// unconditionally.
		externalRadio = new JRadioButton();
		extFile = new JTextField(EMPTY, 20);
		extButton = new JButton(EXTBUTTON);
		chooserButton = new JButton(CHOOSERICON);
		// The external file controls are not shown in the Webstart sandbox
		if (!useWebstart || !useWebstartSandbox) {
			centerPanel.add(externalRadio);
			centerPanel.add(new JLabel(EXTPROMPT, SwingConstants.LEFT));
			centerPanel.add(extFile);
			centerPanel.add(extButton);
			centerPanel.add(chooserButton);
		}
		group1.add(internalRadio);
		group1.add(externalRadio);

		internalRadio.addItemListener(this);
		externalRadio.addItemListener(this);
		chooserButton.addActionListener(this);
		extButton.addActionListener(this);
		chooserButton.setToolTipText(CHOOSERTOOLTIP);
		extButton.setToolTipText(EXTTOOLTIP);

		thumbnail = new JLabel();
		thumbnail.setSize(THUMBNAILWIDTH, THUMBNAILHEIGHT);
		thumbnail.setHorizontalAlignment(SwingConstants.CENTER);
		// The strut gives the third row a fixed height of 120, so the row does not collapse while
		// the thumbnail label has no icon yet.
		Component rigidArea = Box.createVerticalStrut(THUMBNAILHEIGHT);
		centerPanel.add(new JLabel(""));
		centerPanel.add(rigidArea);
		centerPanel.add(thumbnail);
		centerPanel.add(new JLabel(""));
		centerPanel.add(new JLabel(""));

		JPanel panel2 = new JPanel();
		scaleRadio = new JRadioButton(TYPEOPTIONS[0]);
		stretchRadio = new JRadioButton(TYPEOPTIONS[1]);
		centerRadio = new JRadioButton(TYPEOPTIONS[2]);
		tileRadio = new JRadioButton(TYPEOPTIONS[3]);
		checkerRadio = new JRadioButton(TYPEOPTIONS[4]);

		group2.add(scaleRadio);
		group2.add(stretchRadio);
		group2.add(centerRadio);
		group2.add(tileRadio);
		group2.add(checkerRadio);
		
		panel2.add(new JLabel(TYPELAB));			
		panel2.add(scaleRadio);		
		panel2.add(stretchRadio);
		panel2.add(centerRadio);
		panel2.add(tileRadio);		
		panel2.add(checkerRadio);
		
		JPanel southPanel = new JPanel(new BorderLayout(2,2));
		resetCheck = new JCheckBox(RESET);
		southPanel.add(panel2, BorderLayout.WEST);		
		southPanel.add(resetCheck, BorderLayout.SOUTH);
		
		setLayout(new BorderLayout(2, 15));
		add(new JLabel(PROMPT), BorderLayout.NORTH);
		add(centerPanel, BorderLayout.CENTER);		
		add(southPanel, BorderLayout.SOUTH);
		
		// Listeners are already registered at this point. setSource's radio selection therefore
		// runs itemStateChanged, which disables the other group and, for the internal source,
		// draws the first thumbnail.
		setType(currentType);
		setSource(currentSource);
		initThumbnail(currentWallpaper, currentSource);
	}

	/**
	 * For the internal source, the thumbnail is first drawn for the combo's default item. It is
	 * then redrawn via itemStateChanged when the stored wallpaper's file name is selected. A name
	 * not in the list leaves the selection as it was.
	 */
	private void initThumbnail(String currentWallpaper, int currentSource) {
		URL url = null;
		if (currentSource == 0) {
			internalRadio.setSelected(true);
			// No thumbnail is drawn when the listing is empty and nothing is selected.
			if (wallpaperCombo.getSelectedItem() != null) {
				setThumbnail(SystemUtil.getFileURL(getWallpaperInternal()));
			}
			if (currentWallpaper != null && !currentWallpaper.equals(EMPTY)) {
				wallpaperCombo.setSelectedItem((new File(currentWallpaper)).getName());
			}
		} else {
			// setSource has already selected externalRadio while extFile was still empty, so no
			// preview was drawn then. Reselecting it fires no event, and the explicit setThumbnail
			// below is what shows the image.
			if (currentWallpaper != null && !currentWallpaper.equals(EMPTY)) {
				extFile.setText(currentWallpaper);
			}
			File file = new File(getWallpaperExternal());

			if (file.exists() && file.isFile()) {
				try {
					url = file.toURI().toURL();
				} catch (IOException e) {
					System.out.println("ERROR:" + e.getMessage());
				}
			} else {
				// A missing external file leaves the text field filled and the thumbnail blank.
				System.out.println("wallpaper not yet set properly");
				return;
			}

			externalRadio.setSelected(true);
			setThumbnail(url);
		}
	}

	/**
	 * Only SELECTED events matter. Deselecting the other radio in a ButtonGroup, or the previous
	 * combo item, also fires events, and these are ignored.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Invoked when a combo box item or radio button is selected
		if ((e.getSource() == wallpaperCombo) && (e.getStateChange() == ItemEvent.SELECTED)) {
			setThumbnail(SystemUtil.getFileURL(getWallpaperInternal()));
		}
		if ((e.getSource() == internalRadio) && (e.getStateChange() == ItemEvent.SELECTED)) {
			// Disabling happens before enabling, so the thumbnail shown last belongs to the group
			// being enabled.
			setEnabledExternal(false);
			setEnabledInternal(true);
		}
		if ((e.getSource() == externalRadio) && (e.getStateChange() == ItemEvent.SELECTED)) {
			setEnabledInternal(false);
			setEnabledExternal(true);
		}
	}

	private void setEnabledInternal(boolean b) {
		wallpaperCombo.setEnabled(b);
		importButton.setEnabled(b);
		// With an empty listing there is no selected item, and no preview is attempted.
		if (b && wallpaperCombo.getSelectedItem() != null) {
			setThumbnail(SystemUtil.getFileURL(getWallpaperInternal()));
		}
	}

	/**
	 * Enabling with text in the field clicks extButton programmatically, so actionPerformed checks
	 * the path and either draws the thumbnail or shows EXTMESSAGE.
	 */
	private void setEnabledExternal(boolean b) {
		extFile.setEnabled(b);
		extButton.setEnabled(b);
		chooserButton.setEnabled(b);
		if (b && !extFile.getText().equals("")) {
			extButton.doClick(); // generate action event to show thumbnail
		}
	}

	/**
	 * Three kinds of button are handled: the chooser only fills the path field, extButton previews
	 * that path, and importButton runs the import dialog. Any other source falls through to the
	 * error log.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (!(e.getSource() instanceof JButton)) {
			return;
		}
		JButton button = (JButton) e.getSource();
		if (button == chooserButton) {
			// use a file chooser to find the external source file
			JFileChooser jfc = new JFileChooser();
			JFileFilter jff = new JFileFilter();
			jff.addType(".jpg");
			jff.addType(".gif");
			jff.addType(".png");
			jff.setDescription("jpg, gif, png files");
			jfc.addChoosableFileFilter(jff);
			// Only an approved choice changes the field; the thumbnail is not refreshed until
			// extButton is pressed.
			int choice = jfc.showOpenDialog(null);
			if (choice == JFileChooser.APPROVE_OPTION) {
				File selected = jfc.getSelectedFile();
				extFile.setText(selected.getPath());
			}
			return;
		}
		if (button == extButton) {
			SystemUtil.getFile(IMAGEDIRECTORY);
			File file = new File(extFile.getText());
			if (file.exists() && file.isFile()) {
				try {
					setThumbnail(file.toURI().toURL());
				} catch (IOException e1) {
					System.out.println("ERROR:" + e1.getMessage());
				}
			} else {
				// An invalid path leaves focus in the field with its text selected, so the user
				// can retype it at once.
				HsJOptionPane.showMessageDialog(null, EXTMESSAGE, TAB, JOptionPane.INFORMATION_MESSAGE);
				extFile.requestFocus();
				extFile.selectAll();
			}
			return;
		}

		if (button == importButton) {
			// The option labels come from ImportPanel, and the first one is treated as
			// confirmation. Closing the dialog yields a non-String value, which is ignored.
			JOptionPane till = new JOptionPane(importPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION,
					null, importPanel.getButtons(), importPanel.getButtons()[0]);
			JDialog dialog = till.createDialog(this, importPanel.getTitle());
			importPanel.requestFocus();
			dialog.setVisible(true);
			Object reply = till.getValue();
			if (reply != null && reply instanceof String) {
				String answer = (String) reply;
				// here we handle the reply
				if (answer.equals(importPanel.getButtons()[0])) {
					// OK
					File dir = SystemUtil.getFile(IMAGEDIRECTORY);
					File file = new File(importPanel.getFile());
					if (file.exists() && file.isFile()) {
						// this destination file might exist already
						try {
							// FileUtils.copyFileToDirectory keeps the file's name inside the image
							// directory; the combo then gains that name and selects it, which
							// triggers a thumbnail redraw.
							FileUtils.copyFileToDirectory(file, dir);
							String name = file.getName();
							wallpaperCombo.addItem(name);
							wallpaperCombo.setSelectedItem(name);
						} catch (IOException e1) {
							System.out.println("ERROR:" + e1.getMessage());
							HsJOptionPane.showMessageDialog(null, "ERROR:" + e1.getMessage(), TAB, JOptionPane.ERROR_MESSAGE);
						}
					} else {
						HsJOptionPane.showMessageDialog(null, IMPORTMESSAGE, TAB, JOptionPane.INFORMATION_MESSAGE);
						// Clicking the button again reopens the same ImportPanel, whose field
						// still holds the bad path and is selected by its requestFocus override.
						importButton.doClick();
					}
				}
			}
			return;
		}

		// If we reach this point, we have an unknown action.
		logger.error("action source: " + e.toString());
	}

	public void setFile(String file) {
		importFile.setText(file);
	}

	public String getFile() {
		return importFile.getText();
	}

	public String getTabTitle() {
		return TAB;
	}

	public boolean isResetSelected() {
		return resetCheck.isSelected();
	}

	/**
	 * Returns a path joined from IMAGEDIRECTORY for the internal source, or the raw text of the
	 * external field otherwise.
	 */
	public String getWallpaper() {
		return ((internalRadio.isSelected()) ? getWallpaperInternal() : getWallpaperExternal());
	}

	/**
	 * Joins the directory and the selected name with exactly one separator; for example, "img" or
	 * "img/" with "a.png" both give "img/a.png".
	 */
	private String getWallpaperInternal() {
		String path = null;
		if (wallpaperCombo.getSelectedItem() == null) {
			return EMPTY;	// empty listing: no wallpaper chosen
		}
		String fileName = wallpaperCombo.getSelectedItem().toString();
		if (IMAGEDIRECTORY.endsWith(FILESEPARATOR)) {
			path = IMAGEDIRECTORY + fileName;
		} else {
			path = IMAGEDIRECTORY + FILESEPARATOR + fileName;
		}
		return path;
	}

	private String getWallpaperExternal() {
		return extFile.getText();
	}

	/**
	 * 0 means internal and 1 means external, the same encoding setSource and initThumbnail read.
	 */
	public int getSource() {
		return ((internalRadio.isSelected()) ? 0 : 1);
	}

	/**
	 * Any value other than 0 selects the external source.
	 */
	public void setSource(int source) {
		if (source == 0) {
			internalRadio.setSelected(true);
		} else {
			externalRadio.setSelected(true);
		}
	}

	/**
	 * The final else also covers the case where no type radio is selected, which then reports
	 * CHECKER.
	 */
	public int getType() {
		int result = 0;
		if (scaleRadio.isSelected()) {
			result = Wallpaper.SCALE;
		} else if (stretchRadio.isSelected()) {
			result = Wallpaper.STRETCH;
		} else if (centerRadio.isSelected()) {
			result = Wallpaper.CENTER;
		} else if (tileRadio.isSelected()) {
			result = Wallpaper.TILE;
		} else {
			result = Wallpaper.CHECKER;
		}
		return result;
	}

	/**
	 * Any value not matching the first four constants selects the checker radio.
	 */
	public void setType(int type) {
		if (type == Wallpaper.SCALE) {
			scaleRadio.setSelected(true);
		} else if (type == Wallpaper.STRETCH) {
			stretchRadio.setSelected(true);
		} else if (type == Wallpaper.CENTER) {
			centerRadio.setSelected(true);
		} else if (type == Wallpaper.TILE) {
			tileRadio.setSelected(true);
		} else {
			checkerRadio.setSelected(true);
		}
	}

	/**
	 * Toolkit.getImage loads asynchronously, so the MediaTracker wait blocks until loading ends;
	 * only then do getWidth and getHeight report real sizes instead of -1. An interrupt is logged,
	 * and scaling proceeds anyway.
	 */
	public void setThumbnail(URL image) {
		if (image == null) {
			return;
		}
		Image img = Toolkit.getDefaultToolkit().getImage(image);

		MediaTracker m = new MediaTracker(new Container());
		m.addImage(img, 0);
		try {
			m.waitForID(0);
		} catch (InterruptedException ie) {
			logger.error("MediaTracker: " + ie.getMessage());
		}
		int width = THUMBNAILWIDTH;
		int height = THUMBNAILHEIGHT;
		// keep aspect ratio
		double windowratio = (double) THUMBNAILWIDTH / (double) THUMBNAILHEIGHT;
		double sizeratio = (double) img.getWidth(null) / (double) img.getHeight(null);
		// The window ratio is 160/120 = 1.333. An 800x400 image (ratio 2.0) is wider, so width
		// stays 160 and height = 160/2.0 = 80. A 300x600 image (ratio 0.5) keeps height 120 and
		// gets width = 120*0.5 = 60.
		if (windowratio < sizeratio) {
			height = (int) ((double) THUMBNAILWIDTH / sizeratio);
		} else {
			width = (int) ((double) THUMBNAILHEIGHT * sizeratio);
		}
		Image newIcon = img.getScaledInstance(width, height, Image.SCALE_DEFAULT);

		thumbnail.setIcon(new ImageIcon(newIcon));
	}

	/**
	 * Returns 3 only when the external source is selected and a non-empty path does not name an
	 * existing regular file. An empty field or the internal source gives 0.
	 */
	public int validateFields() {
		int proceed = 0;
		if (externalRadio.isSelected()) {
			// external picture wallpaper, field can be empty
			if (!extFile.getText().equals(EMPTY)) {
				File file = new File(extFile.getText());
				if (!(file.exists() && file.isFile())) {
					proceed = 3;
				}
			}
		}
		return proceed;
	}

	/**
	 * Reports a change when the source, wallpaper path or type differs from the values loaded at
	 * construction, or when the reset box is ticked. A null loaded wallpaper never equals the
	 * current path, so it counts as changed.
	 */
	public boolean isChanged() {
		return !(getSource() == currentSource && getWallpaper().equals(currentWallpaper) && getType() == currentType
				&& !isResetSelected());
	}

	/**
	 * Stores the three settings as strings, then pushes type, source and image to the Wallpaper
	 * instance kept under "Wallpaper.Panel". That attribute must hold such an instance, or the
	 * cast fails.
	 */
	public void commitUpdate() {
		SystemDataBean.setAttribute(KEY_WALLPAPER, getWallpaper());
		SystemDataBean.setAttribute(KEY_WALLPAPERTYPE, new Integer(getType()).toString());
		SystemDataBean.setAttribute(KEY_WALLPAPERSOURCE, new Integer(getSource()).toString());

		Wallpaper wallpaperPanel = (Wallpaper) SystemDataBean.getAttribute("Wallpaper.Panel");
		wallpaperPanel.setType(getType());
		wallpaperPanel.setSource(getSource());
		wallpaperPanel.setImage(getWallpaper());
		wallpaperPanel.repaint(); // shows the change now, not at the next resize
	}

	/**
	 * Returns the same three keys and string values commitUpdate stores, without touching
	 * SystemDataBean or the wallpaper panel.
	 */
	public Properties getProperties() {
		Properties properties = new Properties();
		properties.setProperty(KEY_WALLPAPER, getWallpaper());
		properties.setProperty(KEY_WALLPAPERTYPE, new Integer(getType()).toString());
		properties.setProperty(KEY_WALLPAPERSOURCE, new Integer(getSource()).toString());
		properties.setProperty(KEY_WALLPAPERTYPE, new Integer(getType()).toString());
		return properties;
	}

	/**
	 * Content of the import dialog built by the outer actionPerformed. It has its own chooser
	 * button and path field, and these are separate from the outer fields of the same names.
	 */
	class ImportPanel extends JPanel implements ActionListener {
	    private static final long serialVersionUID = 1L;
	    
		private final String KEY_IMPORTPROMPT = "Settings.Import.Prompt";
		private final String KEY_IMPORTMESSAGE = "Settings.Import.Message";
		private final String KEY_BUTTONS = "Settings.Import.Buttons";
		private final String KEY_TITLE = "Settings.Import.Title";

		private String IMPORTPROMPT = (String) SystemDataBean.getAttribute(KEY_IMPORTPROMPT);
		private String IMPORTMESSAGE = (String) SystemDataBean.getAttribute(KEY_IMPORTMESSAGE);
		private String CHOOSERTOOLTIP = (String) SystemDataBean.getAttribute(KEY_CHOOSERTOOLTIP);

		private final String title = (String) SystemDataBean.getAttribute(KEY_TITLE);
		/**
		 * The first entry is the label the outer class compares the dialog's reply against to
		 * detect confirmation.
		 */
		private final String[] buttons = InputUtil.parseStringArray((String) SystemDataBean.getAttribute(KEY_BUTTONS));
		/**
		 * A blank label in the WEST region indents the path field from the dialog's left edge.
		 */
		private final String SPACE = "             ";
		private JButton chooserButton;
		private JTextField importFile;

		public ImportPanel() {
			setLayout(new BorderLayout(15, 20));
			importFile = new JTextField("", 20);
			chooserButton = new JButton(CHOOSERICON);
			add(new JLabel(IMPORTPROMPT, SwingConstants.LEFT), BorderLayout.NORTH);
			add(importFile, BorderLayout.CENTER);
			add(chooserButton, BorderLayout.EAST);
			add(new JLabel(SPACE), BorderLayout.WEST);
			chooserButton.addActionListener(this);
			chooserButton.setToolTipText(CHOOSERTOOLTIP);
		}

		public String getTitle() {
			return title;
		}

		public String[] getButtons() {
			return buttons;
		}

		public String getFile() {
			return importFile.getText();
		}

		public void setFile(String t) {
			importFile.setText(t);
		}

		/**
		 * Focus goes to the path field with its whole text selected, so a path rejected during
		 * import can be replaced by typing over it.
		 */
		@Override
		public void requestFocus() {
			importFile.requestFocus();
			importFile.selectAll();
		}

		/**
		 * Only the chooser button is handled here. An approved choice replaces the path field's
		 * text; cancelling leaves it unchanged.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			if (!(e.getSource() instanceof JButton)) {
				return;
			}
			JButton button = (JButton) e.getSource();
			if (button == chooserButton) {
				// use a file chooser to find the source file
				JFileChooser jfc = new JFileChooser();
				JFileFilter jff = new JFileFilter();
				jff.addType(".jpg");
				jff.addType(".gif");
				jff.addType(".png");
				jff.setDescription("jpg, gif, png files");
				jfc.addChoosableFileFilter(jff);
				int choice = jfc.showOpenDialog(null);
				if (choice == JFileChooser.APPROVE_OPTION) {
					File selected = jfc.getSelectedFile();
					setFile(selected.getPath());
				}
			}
		}
	}

}
