package core;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import shared.AuthInputBean;

/**
 * Panel containing a table which displays the active sessions for companyID.
 * 
 * Note that both the SessionPanel and SessionTable constructors must be passed the
 * authInputBean and the companyID for the table to be loaded.
 */
public class SessionPanel extends JPanel {
	private static final long serialVersionUID = 1L;

    private JLabel leftLabel;
    private JLabel centerLabel;
    private JToolBar toolBar;

    private SessionTable    table;	// contains the session data 

    /**
     * The no-argument form passes null for both values, so the table is built without loading
     * anything from the database.
     */
    public SessionPanel() {
        this(null, null);
    }
    
    public SessionPanel(AuthInputBean authInputBean, String companyID) {
        // Create Header panel containing two labels 
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(2, 2));
        leftLabel   = new JLabel();
        centerLabel = new JLabel();
        centerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(leftLabel,   BorderLayout.WEST);
        panel.add(centerLabel, BorderLayout.CENTER);
        // Create table of sessions and add the toolbar
        table = new SessionTable(authInputBean, companyID);
        // The toolbar comes from the table's resource bundle. When none is built, the header holds
        // only the two labels.
        toolBar = table.getToolBar();
        if (toolBar != null) 
            panel.add(toolBar, BorderLayout.EAST);

        // Assemble the SessionPanel
        setLayout(new BorderLayout(2,2));
        add(panel, BorderLayout.NORTH);
        // Putting the table in a scroll pane also shows its column header. It allows horizontal
        // scrolling, because the table turns automatic resizing off.
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

	/**
	 * @return Returns the table.
	 */
	public SessionTable getSessionTable() {
		return table;
	}
	/**
	 * @param table The table to set.
	 */
	public void setSessionTable(SessionTable table) {
		this.table = table;
	}
    /**
     * @return Returns the leftLabel.
     */
    public String getLeftLabel() {
        return leftLabel.getText();
    }
    /**
     * @param leftLabel The leftLabel to set.
     */
    public void setLeftLabel(String leftLabel) {
        this.leftLabel.setText(leftLabel);
    }
    /**
     * @return Returns the centerLabel.
     */
    public String getCenterLabel() {
        return centerLabel.getText();
    }
    /**
     * @param centerLabel The centerLabel to set.
     */
    public void setCenterLabel(String centerLabel) {
        this.centerLabel.setText(centerLabel);
    }
    public JToolBar getToolBar() {
        return toolBar;
    }
    /**
     * @param toolBar The toolBar to set.
     */
    public void setToolBar(JToolBar toolBar) {
        this.toolBar = toolBar;
    }
	/**
	 * Determine if the table has been loaded.
	 * This can be used to determine when the sessions have been reloaded
	 * 
	 * @return boolean indicating if table loaded
	 */
	public boolean isLoaded() {
		// Columns appear only after loadTableFromDB has installed a model, so a count of zero
		// means no load has run yet.
		return (table.getColumnCount() > 0);
	}
}
