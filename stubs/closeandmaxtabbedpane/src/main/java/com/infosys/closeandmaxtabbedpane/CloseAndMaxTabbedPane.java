// Replacement for com.infosys.closeandmaxtabbedpane, written from the console's calls.
package com.infosys.closeandmaxtabbedpane;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * A tabbed pane whose tabs carry a detach and a close button and a right-click menu with the
 * same two commands. The commands do not change the tabs themselves: they set the over-tab index
 * and tell the listeners, which decide (detachTab does the detaching).
 */
public class CloseAndMaxTabbedPane extends JTabbedPane {
  private static final long serialVersionUID = 1L;

  private int overTabIndex = -1;
  private boolean closeIcon = true;
  private final JMenuItem maxItem = new JMenuItem("Detach");
  private final JMenuItem closeItem = new JMenuItem("Close");
  private final JPopupMenu popup = new JPopupMenu();

  public CloseAndMaxTabbedPane(boolean enhancedUI) {
    setTabLayoutPolicy(SCROLL_TAB_LAYOUT);
    maxItem.addActionListener(e -> fireMax(overTabIndex, null));
    closeItem.addActionListener(e -> fireClose(overTabIndex, null));
    popup.add(maxItem);
    popup.add(closeItem);
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        maybePopup(e);
      }

      public void mouseReleased(MouseEvent e) {
        maybePopup(e);
      }

      private void maybePopup(MouseEvent e) {
        int index = indexAtLocation(e.getX(), e.getY());
        if (e.isPopupTrigger() && index >= 0) {
          overTabIndex = index;
          popup.show(CloseAndMaxTabbedPane.this, e.getX(), e.getY());
        }
      }
    });
  }

  public void addCloseListener(CloseListener l) {
    listenerList.add(CloseListener.class, l);
  }

  public void addMaxListener(MaxListener l) {
    listenerList.add(MaxListener.class, l);
  }

  /** The tab of the last close/detach command, -1 before any. */
  public int getOverTabIndex() {
    return overTabIndex;
  }

  public void setTextMaxItem(String text) {
    maxItem.setText(text);
  }

  public void setTextCloseItem(String text) {
    closeItem.setText(text);
  }

  /** Shows or hides the close button of every tab. */
  public void setCloseIcon(boolean show) {
    closeIcon = show;
    for (int i = 0; i < getTabCount(); i++) {
      Component c = getTabComponentAt(i);
      if (c instanceof TabComponent) {
        ((TabComponent) c).close.setVisible(show);
      }
    }
  }

  private void fireClose(int index, MouseEvent e) {
    overTabIndex = index;
    for (CloseListener l : listenerList.getListeners(CloseListener.class)) {
      l.closeOperation(e);
    }
  }

  private void fireMax(int index, MouseEvent e) {
    overTabIndex = index;
    for (MaxListener l : listenerList.getListeners(MaxListener.class)) {
      l.maxOperation(e);
    }
  }

  @Override
  public void insertTab(String title, Icon icon, Component component, String tip, int index) {
    super.insertTab(title, icon, component, tip, index);
    setTabComponentAt(indexOfComponent(component), new TabComponent(title, icon));
  }

  @Override
  public void setTitleAt(int index, String title) {
    super.setTitleAt(index, title);
    Component c = getTabComponentAt(index);
    if (c instanceof TabComponent) {
      ((TabComponent) c).label.setText(title);
    }
  }

  @Override
  public void setIconAt(int index, Icon icon) {
    super.setIconAt(index, icon);
    Component c = getTabComponentAt(index);
    if (c instanceof TabComponent) {
      ((TabComponent) c).label.setIcon(icon);
    }
  }

  /**
   * Moves the tab's component into a new, unshown frame titled like the tab (component 0 of its
   * content pane). Closing the frame puts the component back as a tab, with its title, icon and
   * tooltip, at its old place (or last) and selects it. Returns null for a bad index.
   */
  public JFrame detachTab(int index) {
    if (index < 0 || index >= getTabCount()) {
      return null;
    }
    final Component component = getComponentAt(index);
    final String title = getTitleAt(index);
    final Icon icon = getIconAt(index);
    final String tip = getToolTipTextAt(index);
    removeTabAt(index);
    final JFrame frame = new JFrame(title);
    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    frame.getContentPane().add(component);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        frame.dispose();
        insertTab(title, icon, component, tip, Math.min(index, getTabCount()));
        setSelectedComponent(component);
      }
    });
    return frame;
  }

  /** The tab's title and icon, then the detach and close buttons. */
  private class TabComponent extends JPanel {
    private static final long serialVersionUID = 1L;
    final JButton close = new TabButton(true);
    final JLabel label;

    TabComponent(String title, Icon icon) {
      super(new FlowLayout(FlowLayout.LEFT, 2, 0));
      label = new JLabel(title, icon, JLabel.LEFT);
      setOpaque(false);
      add(label);
      add(new TabButton(false));
      add(close);
      close.setVisible(closeIcon);
    }

    /** A small button drawing a frame (detach) or a cross (close). */
    private class TabButton extends JButton {
      private static final long serialVersionUID = 1L;
      private final boolean isClose;

      TabButton(boolean isClose) {
        this.isClose = isClose;
        setPreferredSize(new Dimension(14, 14));
        setMargin(new Insets(0, 0, 0, 0));
        setFocusable(false);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setRolloverEnabled(true);
        setToolTipText(isClose ? closeItem.getText() : maxItem.getText());
        addActionListener(e -> {
          int i = indexOfTabComponent(TabComponent.this);
          if (isClose) {
            fireClose(i, null);
          } else {
            fireMax(i, null);
          }
        });
      }

      protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setStroke(new BasicStroke(1.5f));
        g2.setColor(getModel().isRollover() ? Color.RED : Color.DARK_GRAY);
        int s = 3, w = getWidth() - 1 - s, h = getHeight() - 1 - s;
        if (isClose) {
          g2.drawLine(s, s, w, h);
          g2.drawLine(w, s, s, h);
        } else {
          g2.drawRect(s, s, w - s, h - s);
          g2.drawLine(s, s + 1, w, s + 1);
        }
        g2.dispose();
      }
    }
  }
}
