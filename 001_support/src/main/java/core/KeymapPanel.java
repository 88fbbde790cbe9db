package core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import shared.AuthInputBean;

/**
 * KEYMAP as a table in JPanel.  A toolbar as a JToolBar could also be put in panel.
 *
 */

public class KeymapPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	// two top labels:
	private JLabel leftLabel, centerLabel;

	// toolbar
	private JToolBar toolBar;
	
	// keymap table:
	private KeymapTable table;

	/**
	 * Non-parameterized constructor.
	 */
	public KeymapPanel() {

		// Passes nulls through the general constructor straight on to KeymapTable.
		this(null,null, null, null);

	}

	/**
	 * Gets the table for the logged in user and its locale.
	 * @param authInputBean the AuthInputBean containing the current logged in user and the company id.
	 */
	public KeymapPanel(AuthInputBean authInputBean) {
		// Uses the logged in user's own locale and no frame for placing dialogs.
		this(authInputBean, authInputBean.getLocale(), null);
	}



	/**
	 * Gets the table for the logged in user and the given locale.
     *   
     * @param authInputBean the AuthInputBean containing the current logged in user and the company id.
	 * @param locale the locale
	 * @param frame
	 */
	public KeymapPanel(AuthInputBean authInputBean, Locale locale, Component frame) {

		// The table user is the logged in user taken from the bean.
		this(authInputBean, authInputBean.getUserID(), locale, frame);

	}

	/**
	 * Contructor with explicit user and locale and frame.  This is
	 * the general form of the contructor.  Here the labels and the
	 * table are created.
	 * 
	 * @param authInputBean
	 * @param userID
	 * @param locale
	 * @param frame
	 */
	public KeymapPanel(AuthInputBean authInputBean, 
							 String userID,
							 Locale locale, 
							 Component frame) {

		// build a panel
		JPanel labelPanel = new JPanel();
		// Top row holds the left label and the centered label, plus the table's toolbar on the
		// right when there is one. The table fills the rest of the panel.
		labelPanel.setLayout(new BorderLayout(2, 2));
		leftLabel = new JLabel();
		centerLabel = new JLabel();
		centerLabel.setHorizontalAlignment(JLabel.CENTER);

		labelPanel.add(leftLabel, BorderLayout.WEST);
		labelPanel.add(centerLabel, BorderLayout.CENTER);
		
		
		// table panel
		
		
		table = new KeymapTable(authInputBean, userID, locale, frame);
		
		// toolbar here so that we do not need to define the actions again.
		this.toolBar = table.getToolBar();		

		// Skipped when the table built no toolbar, leaving the east slot empty.
		if (toolBar!=null){
			labelPanel.add(toolBar, BorderLayout.EAST);
		}	

		setLayout(new BorderLayout(2, 2));

		add(labelPanel, BorderLayout.NORTH);
		// Inside a scroll pane the table header is shown. The table also listens on that header
		// for its popup.
		add(new JScrollPane(table), BorderLayout.CENTER);

	}


	public KeymapTable getKeymapTable(){
		return table;
	}

	public void setKeymapTable(KeymapTable table){
		this.table=table;
	}
	
	public String getLeftLabel(){
		return leftLabel.getText();
	}
	
	public void setLeftLabel(String label){
		leftLabel.setText(label);
	}

	
	public String getCenterLabel(){
		return centerLabel.getText();
	}
	
	public void setCenterLabel(String label){
		centerLabel.setText(label);
	}
	
	public JToolBar getToolBar(){
	    return toolBar;
	}
	
	
	public void setToolBar(JToolBar toolBar){
	    this.toolBar=toolBar;
	}
	
	
	/**
	 * Check whether table was loaded from rowset.
	 * Subclass can override method to run some condition checking methods.
	 * @return true if data was loaded from rowset
	 */

	public boolean isLoaded() {
		// assume that data was loaded from rowset
		// if and only if the column count is > 0

		return table.getColumnCount() > 0;
	}


}
