/*
 * Declares what a container of chat dialogs provides: adding a dialog from a connection and chat
 * bean or as a ready component, removing, selecting, and setting title, icon and tooltip, and
 * reporting whether a dialog is open and how many there are.
 */
package core;

import java.awt.Component;

import javax.swing.ImageIcon;

import org.jabber.jabberbeans.ConnectionBean;

import support.ChatBean;

public interface DialogManager {

    public Component addDialog(ConnectionBean cb, ChatBean cbn);
    public Component addDialog(java.awt.Component dialog);

    public void removeDialog(Component dialog);

    public void removeAllDialogs();

    public void selectDialog(Component dialog);

    public void setDialogIcon(Component dialog, ImageIcon icon);

    public void setDialog(Component dialog,
                        String title, 
                        ImageIcon icon, 
                        String toolTip);

    public boolean isDialogOpen(Component dialog);

    public int getDialogCount();
}
