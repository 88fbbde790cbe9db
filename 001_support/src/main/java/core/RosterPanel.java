package core;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;

import org.jabber.jabberbeans.ConnectionBean;

import shared.AuthInputBean;

/**
 * Lays out a bordered panel with a header row above a scrollable RosterTree. The tree is built
 * from the given auth bean, connection and locale. The header holds a label on the left and, when
 * the tree supplies one, its toolbar on the right. setTreeTag forwards to the tree's root tag.
 */
public class RosterPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private boolean DEBUG = true;
	
	private JLabel label;
	
	private JToolBar toolBar;
	private RosterTree rosterTree;
	
	public RosterPanel() {
		this(null, null, null);
	}
	
	public RosterPanel(ConnectionBean connectionBean, Locale locale) {
		this(null, connectionBean, locale);
	}
	
	public RosterPanel(AuthInputBean authBean, ConnectionBean connectionBean,
			Locale locale) {
		
		label = new JLabel();
		
		// create North/label/toolbar panel
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new BorderLayout(2,2));
		labelPanel.add(label, BorderLayout.WEST);
		
		// create roster tree/scroll pane
		rosterTree = new RosterTree(authBean, connectionBean, locale);
		JScrollPane scrollPane = new JScrollPane(rosterTree);					
		
		// add optional tool bar
		toolBar = rosterTree.getToolBar();
		// getToolBar may return null, and then the header holds only the label.
		if (toolBar != null) {
			labelPanel.add(toolBar, BorderLayout.EAST);
		}
		
		// build roster composite
		setBorder(new EtchedBorder());
		setLayout(new BorderLayout(2,2));
		add(labelPanel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}

	public RosterTree getRosterTree() {
		return rosterTree;
	}

	/**
	 * Only the field changes, so getRosterTree and setTreeTag use the new tree while the scroll
	 * pane keeps showing the one built in the constructor.
	 */
	public void setRosterTree(RosterTree rosterTree) {
		this.rosterTree = rosterTree;
	}
	
	public String getLabel() {
		// The label starts with no text until setLabel is called.
		return label.getText();
	}
	
	public void setLabel(String label) {
		this.label.setText(label);
	}

	public void setTreeTag(String rootTag) {
		rosterTree.setRootTag(rootTag);
	}

}
