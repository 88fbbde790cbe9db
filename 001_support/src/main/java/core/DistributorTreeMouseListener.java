/*
 * Opens the distributor popup on mouse release only when the pointer is over a roster-entry row;
 * group nodes and empty space get no menu.
 */
package core;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

class DistributorTreeMouseListener extends RosterTreeBasicMouseListener {

    public DistributorTreeMouseListener(JPopupMenu popupMenu) {
        super(popupMenu);
    }
    
    public void mouseReleased(MouseEvent e) {
           //handle right click
        if (!(e.getSource() instanceof RosterTreeBasic))
            return;

        RosterTreeBasic source = (RosterTreeBasic)e.getSource();

        int row = source.getRowForLocation(e.getX(), e.getY());
        // -1 means there is no row under the pointer, so curPath would be null below.
        if (row == -1) {
            return;
        }

        TreePath curPath = source.getPathForLocation(e.getX(), e.getY());
        RosterNode node = (RosterNode) curPath.getLastPathComponent();
        if (!node.isGroup()) {
            maybeShowPopup(e);
        }
    }
}
