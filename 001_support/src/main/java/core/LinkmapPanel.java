/*
 * Lays out a link-map table below a header row. The header holds a left label, a centred label
 * and, when the table provides one, its toolbar. The shorter constructors pass down to the
 * four-argument one, taking the locale and then the user ID from the AuthInputBean when they are
 * not given. The table is built in that constructor and kept for callers, such as LinkmapDefault's
 * privilege step, which reach it through getLinkmapTable.
 */
package core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import shared.AuthInputBean;

public class LinkmapPanel extends JPanel {
    //-------------------------------------------------
    //-----------	Constants --------------------
    //-------------------------------------------------
    private static final long serialVersionUID = 1L;

    //-------------------------------------------------
    //-----------	Instance Variables --------------------
    //-------------------------------------------------
    private JLabel leftLabel;

    private JLabel centerLabel;
    private JToolBar toolBar;

    private LinkmapTable table;

    //-------------------------------------------------
    //-----------	Constructors --------------------
    //-------------------------------------------------
    public LinkmapPanel() {
        this(null, null, null, null);
    }

    public LinkmapPanel(AuthInputBean authInputBean) {
        // Reads the locale from authInputBean, so a null bean throws NullPointerException before
        // any component is built.
        this(authInputBean, authInputBean.getLocale(), null);
    }

    public LinkmapPanel(AuthInputBean authInputBean, Locale loc, Component parent) {
        this(authInputBean, authInputBean.getUserID(), loc, parent);
    }

    public LinkmapPanel(AuthInputBean authInputBean, String user, Locale loc, Component parent) {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(2, 2));

        leftLabel = new JLabel();
        centerLabel = new JLabel();
        centerLabel.setHorizontalAlignment(SwingUtilities.CENTER);

        panel.add(leftLabel, BorderLayout.WEST);
        panel.add(centerLabel, BorderLayout.CENTER);

        table = new LinkmapTable(authInputBean, user, loc, parent);
        toolBar = table.getToolBar();

        // With no toolbar from the table, the header holds only the two labels.
        if (toolBar != null)
            panel.add(toolBar, BorderLayout.EAST);

        this.setLayout(new BorderLayout(2, 2));
        this.add(panel, BorderLayout.NORTH);
        this.add(new JScrollPane(table), BorderLayout.CENTER);
    }

    //-------------------------------------------------
    //-----------	Methods --------------------
    //-------------------------------------------------
    public LinkmapTable getLinkmapTable() {
        return table;
    }

    /**
     * Only the stored reference changes. The table already added to the scroll pane stays on
     * screen, and setToolBar works the same way for the header.
     */
    public void setLinkmapTable(LinkmapTable table) {
        this.table = table;
    }

    public String getLeftLabel() {
        return leftLabel.getText();
    }

    public void setLeftLabel(String label) {
        leftLabel.setText(label);
    }

    public String getCenterLabel() {
        return centerLabel.getText();
    }

    public void setCenterLabel(String label) {
        centerLabel.setText(label);
    }

    public JToolBar getToolBar() {
        return toolBar;
    }

    public void setToolBar(JToolBar toolBar) {
        this.toolBar = toolBar;
    }

    /**
     * Counts the table as loaded once it has at least one column.
     */
    public boolean isLoaded() {
        return (table.getColumnCount() > 0);
    }

}
