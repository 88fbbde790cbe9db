// Replacement for JH Labs' com.jhlabs.awt.GridLayoutPlus, written from the console's calls.
package com.jhlabs.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid of cols columns (rows = as many as needed when rows is 0) where each column is as wide
 * as its widest component and each row as tall as its tallest; components fill their cells and
 * the grid keeps its preferred size at the top left.
 */
public class GridLayoutPlus implements LayoutManager {

  private final int rows, cols, hGap, vGap;

  public GridLayoutPlus(int rows, int cols, int hGap, int vGap) {
    this.rows = rows;
    this.cols = cols;
    this.hGap = hGap;
    this.vGap = vGap;
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
  }

  private List<Component> visible(Container parent) {
    List<Component> list = new ArrayList<Component>();
    for (Component c : parent.getComponents()) {
      if (c.isVisible()) {
        list.add(c);
      }
    }
    return list;
  }

  /** Column widths then row heights. */
  private int[][] sizes(List<Component> comps) {
    int nCols = cols > 0 ? cols : (comps.size() + rows - 1) / rows;
    int nRows = nCols == 0 ? 0 : (comps.size() + nCols - 1) / nCols;
    int[] widths = new int[nCols];
    int[] heights = new int[nRows];
    for (int i = 0; i < comps.size(); i++) {
      Dimension d = comps.get(i).getPreferredSize();
      widths[i % nCols] = Math.max(widths[i % nCols], d.width);
      heights[i / nCols] = Math.max(heights[i / nCols], d.height);
    }
    return new int[][] { widths, heights };
  }

  private static int total(int[] sizes, int gap) {
    int sum = 0;
    for (int s : sizes) {
      sum += s;
    }
    return sizes.length == 0 ? 0 : sum + gap * (sizes.length - 1);
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    synchronized (parent.getTreeLock()) {
      Insets in = parent.getInsets();
      int[][] s = sizes(visible(parent));
      return new Dimension(in.left + in.right + total(s[0], hGap), in.top + in.bottom + total(s[1], vGap));
    }
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  @Override
  public void layoutContainer(Container parent) {
    synchronized (parent.getTreeLock()) {
      Insets in = parent.getInsets();
      List<Component> comps = visible(parent);
      int[][] s = sizes(comps);
      int[] widths = s[0], heights = s[1];
      int y = in.top;
      for (int r = 0; r < heights.length; r++) {
        int x = in.left;
        for (int c = 0; c < widths.length; c++) {
          int i = r * widths.length + c;
          if (i < comps.size()) {
            comps.get(i).setBounds(x, y, widths[c], heights[r]);
          }
          x += widths[c] + hGap;
        }
        y += heights[r] + vGap;
      }
    }
  }
}
