/*
 * Pairs each JMenu with a toggle button in one ButtonGroup, so at most one registered menu is
 * enabled: the one whose button is currently selected.
 */
package support;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JToggleButton;

public class MenuGroup implements ItemListener {
    private ButtonGroup bg = new ButtonGroup();
    private Hashtable<JToggleButton, JMenu> mh = new Hashtable<JToggleButton, JMenu>();

    public JToggleButton add(JMenu m) {
        JToggleButton r = new JToggleButton();
        // Each menu starts disabled until its button is selected.
        m.setEnabled(false);
        r.addItemListener(this);
        bg.add(r);
        mh.put(r, m);
        return r;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        JToggleButton r = (JToggleButton) e.getItem();
        JMenu m = (JMenu) mh.get(r);
        // Selecting one button deselects the previous one in the group, which fires DESELECTED for
        // it and disables its menu.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            m.setEnabled(true);
        } else {
            m.setEnabled(false);
        }
    }
}
