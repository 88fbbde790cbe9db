package core;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.util.JID;

/**
 * Mouse listener for a <code>RosterTreeBasic</code> that selects the
 * clicked <code>RosterNode</code>, triggers the first popup menu item on
 * a double click of a leaf and shows the popup menu.
 *
 */

class RosterTreeBasicMouseListener implements MouseListener {

    static Logger logger = Logger.getLogger(RosterTreeBasicMouseListener.class);
    JPopupMenu popup = null;
    
    public RosterTreeBasicMouseListener(JPopupMenu menu) {
    	// A null menu is only logged, and maybeShowPopup then never shows anything.
    	if (menu == null) {
    		logger.error("RosterTreeBasicMouseListener: constructor needs a non-null PopupMenu");
    	}
    	popup = menu;
    }
    
    public void mouseClicked(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    /**
     * Required from MouseListener
     */
    public void mousePressed(MouseEvent e) {
    	logger.debug("Mouse click getSource: " + e.getSource());
	    if (!(e.getSource() instanceof RosterTreeBasic)) {
	    	return;
		}
    	RosterTreeBasic tree = (RosterTreeBasic) e.getSource();

    	int selRow = tree.getRowForLocation(e.getX(), e.getY());
    	logger.debug("selRow = " + selRow);
    	// A press outside any row leaves the selection unchanged and shows no menu.
    	if(selRow == -1) {
    		return;
    	}

    	TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
    	RosterNode node = (RosterNode)selPath.getLastPathComponent();
	
    	tree.setSelectionPath(selPath);
    	if(e.getClickCount() == 1) {

    	}
    	
    	// Double clicking on a leaf triggers the first popup menu item.
    	if (e.getClickCount() == 2) {
    		if (!node.isGroup()) {
    			JID theJID = node.getRosterEntry().getRosterItem().getJID();
    			String friendlyName = node.getRosterEntry().getRosterItem().getFriendlyName();
    			/* Only the first menuitem is supported, along with its action listener */
    			if (popup.getComponentCount() > 0) {
   					JMenuItem chatMenuItem = (JMenuItem)popup.getComponent(0);
   					// doClick runs the first item's action listeners as if the user had chosen it.
   					chatMenuItem.doClick();
   				}
    		}
        }
        // Both press and release check for the popup trigger, because platforms differ on which of
        // the two events is the trigger.
        maybeShowPopup(e);
    }
    
    /**
     * Required from MouseListener
     */
    public void mouseReleased(MouseEvent e) {

    	if (!(e.getSource() instanceof RosterTreeBasic)) {
        	return;
    	}
    	RosterTreeBasic tree = (RosterTreeBasic) e.getSource();
    	
    	int row = tree.getRowForLocation(e.getX(), e.getY());
    	if (row == -1) {
    		return;
    	}
    	
    	maybeShowPopup(e);
    }
	
    void maybeShowPopup(MouseEvent e) {

    	if (!e.isPopupTrigger()) {
    		return;
    	}

    	if (popup == null) {
    		return;
    	}

    	// Callers have already checked the source type and that a row lies under the pointer.
    	RosterTreeBasic tree = (RosterTreeBasic) e.getSource();
		TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
		RosterNode node = (RosterNode)selPath.getLastPathComponent();
 		logger.debug("Popup Node: " + node);
		// The menu opens 10 pixels right of and 5 pixels below the pointer.
		popup.show(e.getComponent(), e.getX() + 10, e.getY() + 5);
    }
}
