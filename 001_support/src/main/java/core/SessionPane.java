/*
 * A tabbed pane that acts as the DialogManager for chat sessions. Each ChatDialog lives in a tab
 * or, once detached, in its own JFrame tracked in windows. Lookups check the tabs first and then
 * the windows, matching a frame by the first component of its content pane. Selecting a tab
 * brightens it and moves focus into the dialog. Each add, removal or clear of dialogs notifies the
 * registered SessionPaneChangeListeners. Detaching sizes and shows a new frame, and closing that
 * frame pushes the dialog's status back through setDialog.
 */
package core;

import com.infosys.closeandmaxtabbedpane.CloseAndMaxTabbedPane;
import com.infosys.closeandmaxtabbedpane.CloseListener;
import com.infosys.closeandmaxtabbedpane.MaxListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.util.JID;

import shared.JIDUtil;
import shared.SystemUtil;

import support.Audio;
import support.ChatBean;
import support.GuiUtilities;
import support.HsJFrame;
import support.SystemDataBean;

/**
 * Like tabbed pane with dialog manager capabilities.
 */
public class SessionPane extends CloseAndMaxTabbedPane implements DialogManager {

  private static final long serialVersionUID = 1L;

  /**
   * Highlight colour for the selected tab, derived from the background at construction.
   */
  private Color brighter = getBackground().brighter();
  private static final String KEY_DETACHABLESIZE = "Chat.Dialog.Detachable.Size";
  private static final String KEY_ONEONONETOOLTIP = "Chat.Tooltip.OneOnOne";

  private static final String ONEONONETOOLTIP = (String)SystemDataBean.getAttribute(KEY_ONEONONETOOLTIP);

  private final static String SPACE = " ";

  private static final String KEY_AUDIONEWSESSIONENABLED = "Audio.NewSession.Enabled";
  
  /**
   * Read once at class load; Boolean.valueOf gives false for a missing attribute. The static
   * setter changes it for every pane.
   */
  static boolean AUDIONEWSESSIONENABLED = 
    Boolean.valueOf ((String)SystemDataBean.getAttribute(KEY_AUDIONEWSESSIONENABLED)).
        booleanValue();

  public static void setAudioNewSessionEnabled(boolean value) {
	  AUDIONEWSESSIONENABLED = value;
  }
  
  public static boolean getAudioNewSessionEnabled() {
		  return AUDIONEWSESSIONENABLED;
	  }

  /**
   * Parsed at class load, so a missing or non-integer attribute makes Integer.parseInt throw and
   * class initialization fails. The value is used for both the width and the height of a detached
   * frame.
   */
  private static final int DETACHABLESIZE =
      Integer.parseInt((String)SystemDataBean.getAttribute(KEY_DETACHABLESIZE));

  private final Vector<SessionPaneChangeListener> changeListeners =
    new Vector<SessionPaneChangeListener>();
  /**
   * Frames that hold detached dialogs. getWindow, isDialogOpen and getDialogCount depend on this
   * list matching the open frames.
   */
  private final Vector<JFrame> windows = new Vector<JFrame>();
  static Logger logger =
    Logger.getLogger(SessionPane.class);

  public SessionPane() {
    super(true);
    addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent event) {
          // reset all 
          int count= getTabCount();
          // Every tab background is cleared first so that only the newly selected tab stays
          // brightened. getSelectedIndex returns -1 when there are no tabs.
          for (int i= 0; i < count; ++i) {
            setBackgroundAt(i, null);
          }

          int selected= getSelectedIndex();
          if (selected != -1) {
            // intensify selected
            setBackgroundAt(selected, brighter);
            focusInput(getComponentAt(selected));
          }
        }
      });

    addCloseListener(new CloseListener() {
        public void closeOperation(MouseEvent event) {
          int index = getOverTabIndex();
          ChatDialog chatDialog = (ChatDialog) getComponentAt(index);
          // Clicking the dialog's close button routes the tab's close through the dialog's own
          // close action instead of removing the tab here.
          chatDialog.closeAction.getButton().doClick();
        }
      });

    addMaxListener(new MaxListener() {
        public void maxOperation(MouseEvent event) {
          int index = getOverTabIndex();
          // The frame's content pane is expected to hold the dialog as its first component, which
          // getChatDialog and getWindow rely on.
          final JFrame frame = detachTab(index);
          final ChatDialog chatDialog = getChatDialog(frame);
          frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
              // The frame is dropped from windows first, so getWindow no longer finds it and
              // setDialog below only updates the dialog's status fields.
              windows.remove(frame);
              chatDialog.setStatusVisible(false);
              setDialog(chatDialog, chatDialog.getStatusText(), 
                        chatDialog.getStatusIcon(), 
                        chatDialog.getStatusToolTip());
              chatDialog.setDividerLocation();
            }
          });
          if (chatDialog != null) { 
            focusInput(chatDialog);
          }
          // borrow icon from HsJFrame
          frame.setIconImage(HsJFrame.getImage());
          // A detached dialog shows its status line, which stays hidden while the dialog sits in a
          // tab.
          chatDialog.setStatusVisible(true);
          windows.add(frame);
          GuiUtilities.setFrameSize(frame, DETACHABLESIZE, DETACHABLESIZE);
          GuiUtilities.topLeftScreen(frame);
          frame.setVisible(true);
          chatDialog.setDividerLocation();
        }
      });
    setTextMaxItem("Detach");
    setTextCloseItem("Close");
    setCloseIcon(false);
  }

  void focusInput(final Component component) {
    // request focus once pending events are processed
    if (component instanceof ChatDialog) {
      final ChatDialog dialog = (ChatDialog) component;
      // Deferred so the focus request runs after pending events, such as the tab switch that
      // triggered it.
      EventQueue.invokeLater(new Runnable() {
          public void run() {
            dialog.requestFocus();
          }
        });
    }
  }

  /**
   * Overload for session listeners, separate from Swing's ChangeListener; a listener that is
   * already registered is not added twice.
   */
  final public synchronized void addChangeListener(SessionPaneChangeListener l) {
    if (!changeListeners.contains(l))
      changeListeners.addElement(l);
  }

  final public synchronized void delChangeListener(SessionPaneChangeListener l) {
    if (changeListeners.contains(l))
      changeListeners.removeElement(l);
  }

  /**
   * Called after each dialog add, removal or clear so listeners can react, for example by reading
   * getDialogCount.
   */
  protected final void fireReceivedChange() {
    Enumeration enumeration= changeListeners.elements();
    while (enumeration.hasMoreElements()) {
      SessionPaneChangeListener l = (SessionPaneChangeListener) 
        enumeration.nextElement();
      l.receivedChange(this);
    }
  }

  /**
   * SessionMap is requesting a new dialog for a chat session.
   */
  public Component addDialog(ConnectionBean cb, ChatBean chatBean) {
    ChatDialog chatDialog = new ChatDialog(cb, this, chatBean);
    ImageIcon icon = null;
    String name = chatBean.getRemoteName();
    JID jid = chatBean.getRemoteJID();
    // For default client JIDs the tab title becomes the remote name, a space and
    // JIDUtil.getClientIndex(jid).
    if (JIDUtil.isClientDefault(jid)) {
      name += SPACE + JIDUtil.getClientIndex(jid);
    }
    addChatDialog(SystemUtil.urlDecode(name), icon, chatDialog, 
                  ONEONONETOOLTIP);
    fireReceivedChange();
    // The new-session sound plays only for newly built dialogs, not when an existing dialog is
    // re-added.
    if (AUDIONEWSESSIONENABLED) {
      Audio.play(Audio.NEWSESSION);
    }
      return chatDialog;
  }

  /**
   * Re-adds an existing dialog under its remote name, without the client index suffix and without
   * sound.
   */
  public Component addDialog(Component component) {
    ImageIcon icon = null;
    ChatDialog chatDialog = (ChatDialog) component;
    String name = chatDialog.getChatBean().getRemoteName();
    addChatDialog(SystemUtil.urlDecode(name), icon, chatDialog, 
                  ONEONONETOOLTIP);
    focusInput(component);
    fireReceivedChange();
    return component;
  }

  public void removeDialog(Component component) {
    int index = indexOfComponent(component);
    if (index != -1) {
      ChatDialog chatDialog = (ChatDialog) getComponentAt(index);
      remove(component);
      // select another pane if available
      int count = getTabCount();
      if (count > 0) {
        // Selects the tab at the same position, or the last tab when the removed one was last.
        // With three tabs, removing index 2 leaves a count of 2, so index 1 is selected. Removing
        // index 0 selects the tab that moved into index 0.
        if (index == count) {
          index = count - 1;
        }
        selectDialog(getComponentAt(index));
        setBackgroundAt(index, brighter);  
      }
      // Fired explicitly so the highlight listener reruns for the new selection.
      fireStateChanged();
      fireReceivedChange();
      chatDialog = null;
    } else {
      // it should be a window
      JFrame frame = getWindow(component);
      // A component that is in neither a tab nor a window is ignored.
      if (frame != null) {

        windows.remove(frame);
        frame.setVisible(false);
        frame.dispose();
          fireReceivedChange();

      }
    }
  }

  public void removeAllDialogs() {
    // Detached frames are only forgotten here; they are not hidden or disposed.
    super.removeAll();
    windows.removeAllElements();
      fireReceivedChange();
  }

  public void selectDialog(Component component) {
    JFrame frame = getWindow(component);
    // A detached dialog is brought up by showing its frame, and a tabbed one by selecting its tab.
    if (frame != null) {
      frame.setVisible(true);
    } else {
      setSelectedComponent(component);
    }
    focusInput(component);
  }

  public void setDialogIcon(Component component, ImageIcon icon) {
    ChatDialog chatDialog = (ChatDialog) component;
      // A null icon leaves the status icon unchanged but still clears the tab icon.
      if (icon != null) {
        chatDialog.setStatusIcon(icon);
      }
      int index = indexOfComponent(component);
      if (index >= 0 && index < getTabCount()) {
        setIconAt(index, icon);
      }
  }

  public void setDialog(Component component, String text, ImageIcon icon,
      String toolTipText) {
    ChatDialog chatDialog = (ChatDialog) component;
    // Each null argument leaves the matching field unchanged.
    if (text != null) {
      chatDialog.setStatusText(text);      
    }
    if (icon != null) {
      chatDialog.setStatusIcon(icon);
    }
    if (toolTipText != null) {
      chatDialog.setStatusToolTip(toolTipText);
    }
    int index = indexOfComponent(component);
    if (index != -1) {
      if (text != null) {
        setTitleAt(index, text);
      }
      if (icon != null) {
        setIconAt(index, icon);
      }
      if (toolTipText != null) {
        setToolTipTextAt(index, toolTipText);
      }
    } else {
      // it should be a window
      JFrame frame = getWindow(component);
      // For a detached dialog only the frame title is updated, from text.
      if (frame != null) {
        frame.setTitle(text);
      }
    }
  }


  public boolean isDialogOpen(Component component) {
    int index = indexOfComponent(component);
    // A dialog counts as open when it is shown in a tab or in a detached frame.
    return getWindow(component) != null || index != -1;
  }

  public int getDialogCount() {
    return super.getTabCount() + windows.size();
  }

  /////////////////////////////////////
  // private
  /////////////////////////////////////

  private void addChatDialog(String name, ImageIcon icon, ChatDialog dialog,
                             String tooltip) {
    super.addTab(name, icon, dialog, tooltip);
    dialog.setStatusText(name);
    dialog.setStatusIcon(icon);
    dialog.setStatusToolTip(tooltip);
    // The status line mirrors the tab's title, icon and tooltip, but it stays hidden until the
    // dialog is detached.
    dialog.setStatusVisible(false);
  }

  private JFrame getWindow(Component component) {
    JFrame result = null;
    JFrame window = null;
    for (Enumeration enumeration= windows.elements(); 
                     enumeration.hasMoreElements();) {
      window = (JFrame) enumeration.nextElement();
      Component c = window.getContentPane().getComponent(0);
      // Matches by identity against the content pane's first component.
      if (c == component) {
        result = window;
        break;
      }
    }
    return result;
  }

  private ChatDialog getChatDialog(JFrame window) {
    ChatDialog result = null;
    Component c = window.getContentPane().getComponent(0);
    // Returns null when the frame holds something other than a ChatDialog.
    if (c != null && c instanceof ChatDialog) {
      result = (ChatDialog) c;
    }
    return result;
  }
}
