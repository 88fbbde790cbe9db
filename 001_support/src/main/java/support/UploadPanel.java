package support;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import shared.InputUtil;

/**
 * Panel for choosing a file and entering a message for an upload; title and button labels are read
 * by whoever shows the panel.
 */
public class UploadPanel extends JPanel implements ActionListener {

	/**
	 * Auto-generated seriali version UID to suppress warning. 
	 */
	private static final long serialVersionUID = 1L;

	//*************************************************************************
	//
	//							 Constants
	//
	/**
	 * Static constants.
	 */
	private static final String 
		KEY_TITLE = 		 "Upload.Title",
		KEY_FILE =           "Upload.File",
		KEY_BROWSEBUTTON =   "Upload.Button.Browse",
		KEY_MSGLABEL = 		 "Upload.MsgLabel",
		KEY_MESSAGE =  		 "Upload.Message",
		KEY_BUTTONS =  		 "Upload.Buttons",
		KEY_TOOLTIP =        "Upload.Tooltip",
		KEY_BROWSEICON =     "Upload.Icon.Browse";
	
	
	/**
	 * Settings from System Data Bean.
	 */
	private static final String
		LABEL_MESSAGE =		(String) SystemDataBean.getAttribute(KEY_MSGLABEL),
		MESSAGE =       	(String) SystemDataBean.getAttribute(KEY_MESSAGE),
		LABEL_FILE =    	(String) SystemDataBean.getAttribute(KEY_FILE),
		title =				(String) SystemDataBean.getAttribute(KEY_TITLE),
		TOOLTIP =           (String) SystemDataBean.getAttribute(KEY_TOOLTIP),
		BROWSEBUTTON =		(String) SystemDataBean.getAttribute(KEY_BROWSEBUTTON);
	
	private static final String[] 
		buttons = InputUtil.parseStringArray(
				(String) SystemDataBean.getAttribute(KEY_BUTTONS));
	
	/**
	 * The icon path comes from the bean and is resolved relative to this class, once when the
	 * class loads.
	 */
	private static final ImageIcon browseIcon = new ImageIcon(UploadPanel.class.getResource((String) 
			SystemDataBean.getAttribute(KEY_BROWSEICON)));

    
	
	//*************************************************************************
	//
	//						 	Private Data
	//
	/**
	 * Display objects.
	 */
	private JTextField file;
	private JTextArea  message;
	private JLabel     messageLabel;
	/**
	 * Field initializers run before the constructor body, so this label exists when the layout is
	 * built.
	 */
	private JLabel     fileLabel = new JLabel(LABEL_FILE, JLabel.LEFT);
	private JButton    browseButton;
	private JFileChooser	fileChooser;
	
	/**
	 * Shared by all panels, so the chooser reopens where the last selection was made. When it
	 * holds a file rather than a directory, the chooser starts in that file's parent; null starts
	 * in the chooser's default directory.
	 */
	static File defaultDir = null;
	
	/**
	 * Set up logging. <br>
	 * Assigns the class name to the logger so that it can be changed
	 * later hierarchically.
	 */
	static Logger logger = Logger.getLogger(UploadPanel.class);


	//*************************************************************************
	//
	//							CONSTRUCTORS
	//
	/** 
	 * Constructor for an empty panel.
	 */
	public UploadPanel() {
		file = new JTextField(30);
		browseButton = new JButton(browseIcon);
		browseButton.setToolTipText(TOOLTIP);
		messageLabel = new JLabel(LABEL_MESSAGE, JLabel.LEFT);
		// Preferred size of 3 rows by 30 columns; long lines wrap at word boundaries.
		message = new JTextArea(MESSAGE, 3, 30);
		message.setLineWrap(true);
		message.setWrapStyleWord(true);
		
		//	construct central panel
		setLayout(new BorderLayout(10,20));
		// The string constraints "North" and "Center" below match BorderLayout.NORTH and
		// BorderLayout.CENTER.
		JPanel filePanel = new JPanel();
		filePanel.add(file);
		filePanel.add(browseButton);
		
		JPanel fileEntity = new JPanel(new BorderLayout(0,5));
		fileEntity.add(fileLabel,"North");
		fileEntity.add(filePanel, "Center");
		
		JPanel messageEntity = new JPanel(new BorderLayout(0,5));
		messageEntity.add(messageLabel, "North");
		messageEntity.add(new JScrollPane(message), "Center");
		
		//	add objects to panel
		add(fileEntity, "North");
		add(messageEntity, "Center");
		
		//	attach event listeners
		browseButton.addActionListener(this);
		
	}
	
	
	//*************************************************************************
	//
	//						ATTRIBUTE ACCESSORS
	//
	/**
	 * Method to capture selection of a button instance
	 */
	public void actionPerformed(ActionEvent e) {
		// Only button clicks are handled; other sources are ignored.
		if (!(e.getSource() instanceof JButton)) {
			return;
		}
		
		/** Determine action from button instance. */
		JButton button = (JButton) e.getSource();

		if(button == browseButton) {
			fileChooser = new JFileChooser();
			fileChooser.setCurrentDirectory(defaultDir);
			// A directory can be chosen here as well; UploadAction rejects anything that is not a
			// regular file.
			fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			// A null parent centres the dialog on the screen.
			int option = fileChooser.showOpenDialog(null);
			
			//	opened dialog properly
			if(option == JFileChooser.APPROVE_OPTION) {
				// Cancel or an error leaves the field and defaultDir unchanged.
				setFile(fileChooser.getSelectedFile().getPath());
				defaultDir = fileChooser.getSelectedFile();
			}	
		} else {
			// Any other button is logged and ignored.
			logger.error("action source: " + e.toString());
		}
	}


	//*************************************************************************
	/**
	 * Returns title of panel.
	 * @return	String Title of panel.
	 */
	public String getTitle() {
		return title;
	}


	//*************************************************************************
	/**
	 * Returns String[ ] of buttons on the Upload panel.
	 * @return	Buttons on the Upload panel.
	 */
	public String[] getButtons() {
		return buttons;
	}

	
	//*************************************************************************
	/**
	 * Returns selected file.
	 */
	public String getFile() {
		// Returns the raw field text, which may also have been typed in by hand.
		return file.getText();
	}
	
	
	//*************************************************************************
	/**
	 * Sets file.
	 */
	public void setFile(String s) {
		file.setText(s);
	}
	
	
	//*************************************************************************
	/**
	 * Returns message for upload to send to client/agent..
	 */
	public String getMessage() {
		return message.getText();
	}
	
	
	//*************************************************************************
	/**
	 * Sets message.
	 */
	public void setMessage(String s) {
		message.setText(s);
	}

}
