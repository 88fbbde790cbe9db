// Replacement for JH Labs' com.jhlabs.awt.ParagraphLayout, written from the console's calls.
package com.jhlabs.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashSet;
import java.util.Set;

/**
 * Lays out label/field paragraphs: a component added with NEW_PARAGRAPH_TOP (and the first
 * component) starts a row in the label column, right-aligned to the widest label; the following
 * components go left to right in the field column at their preferred size. Rows are top-aligned.
 */
public class ParagraphLayout implements LayoutManager2 {

  public static final Integer NEW_PARAGRAPH_TOP = Integer.valueOf(2);

  private static final int H_MARGIN = 10, V_MARGIN = 10;
  private static final int H_GAP_MAJOR = 12, V_GAP_MAJOR = 11, H_GAP_MINOR = 4;

  private final Set<Component> paragraphStarts = new HashSet<Component>();

  public ParagraphLayout() {
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    if (NEW_PARAGRAPH_TOP.equals(constraints)) {
      paragraphStarts.add(comp);
    }
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
    paragraphStarts.remove(comp);
  }

  private boolean startsRow(Container parent, Component c) {
    return paragraphStarts.contains(c) || parent.getComponentCount() > 0 && parent.getComponent(0) == c;
  }

  private int labelWidth(Container parent) {
    int w = 0;
    for (Component c : parent.getComponents()) {
      if (c.isVisible() && startsRow(parent, c)) {
        w = Math.max(w, c.getPreferredSize().width);
      }
    }
    return w;
  }

  /** Lays out (when doIt) and returns the size the rows take. */
  private Dimension layout(Container parent, boolean doIt) {
    synchronized (parent.getTreeLock()) {
      Insets in = parent.getInsets();
      int labelWidth = labelWidth(parent);
      int left = in.left + H_MARGIN;
      int fieldLeft = left + labelWidth + H_GAP_MAJOR;
      int y = in.top + V_MARGIN;
      int rowHeight = 0;
      int x = fieldLeft;
      int maxFieldWidth = 0;
      boolean firstRow = true;
      for (Component c : parent.getComponents()) {
        if (!c.isVisible()) {
          continue;
        }
        Dimension d = c.getPreferredSize();
        if (startsRow(parent, c)) {
          if (!firstRow) {
            y += rowHeight + V_GAP_MAJOR;
          }
          firstRow = false;
          rowHeight = d.height;
          x = fieldLeft;
          if (doIt) {
            c.setBounds(left + labelWidth - d.width, y, d.width, d.height);
          }
        } else {
          if (x > fieldLeft) {
            x += H_GAP_MINOR;
          }
          if (doIt) {
            c.setBounds(x, y, d.width, d.height);
          }
          x += d.width;
          rowHeight = Math.max(rowHeight, d.height);
          maxFieldWidth = Math.max(maxFieldWidth, x - fieldLeft);
        }
      }
      int height = firstRow ? 0 : y + rowHeight - in.top - V_MARGIN;
      return new Dimension(in.left + in.right + 2 * H_MARGIN + labelWidth + H_GAP_MAJOR + maxFieldWidth,
                           in.top + in.bottom + 2 * V_MARGIN + height);
    }
  }

  @Override
  public void layoutContainer(Container parent) {
    layout(parent, true);
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    return layout(parent, false);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return layout(parent, false);
  }

  @Override
  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  @Override
  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }

  @Override
  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  @Override
  public void invalidateLayout(Container target) {
  }
}
