/*
 * Builds a report-chooser panel: a single-selection list of the reports held in the
 * AuthResultBean, date-from and date-to pickers, and a locale combo box, with all captions read
 * from SystemDataBean when the class loads. Selectable dates fall in a window that ends at today's
 * midnight and begins historyLimit days earlier. The caller shows the panel and calls
 * validateEntries, and on success reads getReport and getParameterMap to run the chosen report
 * with company id, date range and locale. reset returns the panel to its starting state for reuse.
 */
package support;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import net.sf.jasperreports.engine.JRParameter;

import org.apache.log4j.Logger;

import shared.AuthResultBean;
import shared.InputUtil;
import shared.ReportBean;

public class ReportSelectPanel extends JPanel {
  private static final long serialVersionUID = 1L;
  private static final String DELIMITER = " |";
  private static final String KEY_AUTHRESULT = "Auth.Result.Bean";
  private static final String KEY_LOCALE = "Locale";
  private static final String KEY_COMPANYID = "CompanyID";
  private static final String KEY_TITLE = "Report.Select.Title";
  private static final String KEY_PROMPT = "Report.Select.Prompt";
  private static final String KEY_PARMPROMPT = "Report.Select.Parm.Prompt";
  private static final String KEY_BUTTONS = "Report.Select.Buttons";
  private static final String KEY_VALIDATE_TITLE = "Report.Select.Validate.Title";
  private static final String KEY_VALIDATE_MESSAGE = "Report.Select.Validate.Message";
  private static final String KEY_LABEL_DATEFROM = "Report.Select.DateFrom";
  private static final String KEY_LABEL_DATETO = "Report.Select.DateTo";
  private static final String KEY_LABEL_LOCALE = "Report.Select.Locale";

  private static String TITLE = (String) SystemDataBean.getAttribute(KEY_TITLE);
  private static String PROMPT = (String) SystemDataBean.getAttribute(KEY_PROMPT);
  private static String PARMPROMPT = (String) SystemDataBean.getAttribute(KEY_PARMPROMPT);
  /**
   * The captions are split on " |", the delimiter passed here, rather than by the single-argument
   * parse used elsewhere.
   */
  private static String[] BUTTONS = InputUtil.parseStringArray((String)
      SystemDataBean.getAttribute(KEY_BUTTONS), DELIMITER);
  private String VALIDATETITLE = (String) SystemDataBean.getAttribute(KEY_VALIDATE_TITLE);
  private static String LABEL_DATEFROM = (String) SystemDataBean.getAttribute(KEY_LABEL_DATEFROM);
  private static String LABEL_DATETO = (String) SystemDataBean.getAttribute(KEY_LABEL_DATETO);
  private static String LABEL_LOCALE = (String) SystemDataBean.getAttribute(KEY_LABEL_LOCALE);
  /**
   * historyLimit and the report list both come from the same AuthResultBean at class load, so
   * every panel created later lists those same reports.
   */
  private static int historyLimit = ((AuthResultBean)
      SystemDataBean.getAttribute(KEY_AUTHRESULT)).getHistoryLimit();
  private static Vector<ReportBean> reports = ((AuthResultBean) SystemDataBean
      .getAttribute(KEY_AUTHRESULT)).getReports();
  private static Locale CURRENTLOCALE = (Locale) SystemDataBean.getAttribute(KEY_LOCALE);
  private static String companyID = (String) SystemDataBean.getAttribute(KEY_COMPANYID);

  /**
   * Built on the static report vector; both the renderer and getReport cast each element to
   * ReportBean.
   */
  private JList reportList = new JList(reports);
  private JDateChooser dateFromChooser;
  private JDateChooser dateToChooser;
  private LocalesComboBox localeCombo;

  private JLabel dateFromLabel;
  private JLabel dateToLabel;
  private JLabel localeLabel;

  private static Date TODAYDATE;
  private static Date HISTORYLIMITDATE;

  /**
   * 0 after a passing validateEntries, otherwise the code of the failing check that was kept.
   */
  private int statusCode;

  static Logger logger = Logger.getLogger(ReportSelectPanel.class.getName());

  static {
    // This block runs after historyLimit above has its value, because static initializers run in
    // source order. Clearing the time fields makes TODAYDATE today's midnight; with a historyLimit
    // of 30, HISTORYLIMITDATE is midnight 30 days earlier, and a limit of 0 makes the two dates
    // equal.
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.HOUR_OF_DAY, 0); // get rid of the hour
    cal.set(Calendar.MINUTE, 0); // get rid of the minutes
    cal.set(Calendar.SECOND, 0); // get rid of the seconds
    cal.set(Calendar.MILLISECOND, 0);
    TODAYDATE = cal.getTime();
    cal.add(Calendar.DAY_OF_MONTH, -historyLimit);
    HISTORYLIMITDATE = cal.getTime();
  }

  public ReportSelectPanel() {
    reportList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane scrollPane = new JScrollPane(reportList);
    CustomCellRenderer renderer = new CustomCellRenderer();
    reportList.setCellRenderer(renderer);

    dateFromLabel = new JLabel(LABEL_DATEFROM, SwingConstants.RIGHT);
    dateToLabel = new JLabel(LABEL_DATETO, SwingConstants.RIGHT);

    JSpinnerDateEditor fromEditor = new JSpinnerDateEditor();
    // With text editing off, the date cannot be typed in and changes only through the chooser's
    // controls.
    setEditable(fromEditor, false);
    // The from-date spinner is bounded on both sides by the history window.
    setStart(fromEditor, HISTORYLIMITDATE);
    setEnd(fromEditor, TODAYDATE);
    dateFromChooser = new JDateChooser(fromEditor);
    dateFromChooser.setLocale(CURRENTLOCALE);
    dateFromChooser.setDate(TODAYDATE);

    JSpinnerDateEditor toEditor = new JSpinnerDateEditor();
    setEditable(toEditor, false);
    // The to-date spinner has only an upper bound of today; its lower side is held by
    // validateEntries, which requires it to be no earlier than the from-date.
    setEnd(toEditor, TODAYDATE);
    dateToChooser = new JDateChooser(toEditor);
    dateToChooser.setLocale(CURRENTLOCALE);
    dateToChooser.setDate(TODAYDATE);

    localeLabel = new JLabel(LABEL_LOCALE, SwingConstants.RIGHT);
    localeCombo = new LocalesComboBox();

    // create panel to hold parms
    JPanel parmsPanel = new JPanel(new GridBagLayout());
    // Labels go in column 0 and their controls in column 1 spanning two cells, one row each, so
    // every label lines up with its control.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.ipadx = 3;
    gbc.ipady = 3;
    gbc.insets = new Insets(5, 10, 5, 10);

    gbc.gridx = 0;
    gbc.gridy = 0;
    parmsPanel.add(dateFromLabel, gbc);
    gbc.gridy++;
    parmsPanel.add(dateToLabel, gbc);
    gbc.gridy++;
    parmsPanel.add(localeLabel, gbc);

    gbc.gridx = 1;
    gbc.gridwidth = 2;
    gbc.gridy = 0;
    parmsPanel.add(dateFromChooser, gbc);
    gbc.gridy++;
    parmsPanel.add(dateToChooser, gbc);
    gbc.gridy++;
    parmsPanel.add(localeCombo, gbc);

    JPanel southPanel = new JPanel(new BorderLayout(2, 15));
    southPanel.add(new JLabel(PARMPROMPT), BorderLayout.NORTH);
    southPanel.add(parmsPanel, BorderLayout.CENTER);
    southPanel.add(new JLabel(""), BorderLayout.SOUTH);

    setLayout(new BorderLayout(2, 15));
    add(new JLabel(PROMPT), BorderLayout.NORTH);
    add(scrollPane, BorderLayout.CENTER);
    add(southPanel, BorderLayout.SOUTH);
  }

  /**
   * Clears the report choice, sets both dates back to today and passes the load-time locale to
   * setLocale, which selects it in the combo box by its string form.
   */
  public void reset() {
    reportList.clearSelection();
    dateFromChooser.setDate(TODAYDATE);
    dateToChooser.setDate(TODAYDATE);
    setLocale(CURRENTLOCALE);
  }

  public String getTitle() {
    return TITLE;
  }

  public String[] getButtons() {
    return BUTTONS;
  }

  /**
   * Returns null when nothing is selected, otherwise the id of the selected ReportBean.
   */
  public String getReport() {
    String report = null;
    if (!reportList.isSelectionEmpty()) {
      report = ((ReportBean) reportList.getSelectedValue()).getId();
    }
    return report;
  }

  public Timestamp getDateFrom() {
    return new Timestamp(dateFromChooser.getDate().getTime());
  }

  /**
   * Adding one day in milliseconds less one turns the chosen midnight into the last millisecond of
   * that day: midnight plus 86,400,000 minus 1 ms is 23:59:59.999. A from-date and to-date on the
   * same day therefore cover that whole day.
   */
  public Timestamp getDateTo() {
    // do the time addition to get the dateto running from 00:00 hours to 23:59
    return new Timestamp(dateToChooser.getDate().getTime() + 24L * 60 * 60 * 1000 - 1);
  }

  /**
   * Reads the Locale out of the LocaleIn item currently selected in the combo box.
   */
  public Locale getLocale() {
    return ((LocaleIn) localeCombo.getSelectedItem()).getLocale();
  }

  /**
   * A null locale leaves the combo box unchanged.
   */
  public void setLocale(Locale locale) {
    if (locale != null) {
      localeCombo.setSelectedItem(locale.toString());
    }
  }

  /**
   * The keys companyid, datefrom and dateto are the parameter names the report receives, together
   * with JasperReports' standard report-locale parameter. The dates come from getDateFrom and
   * getDateTo, so dateto already reaches the end of its day.
   */
  public HashMap<String, Object> getParameterMap() {
    HashMap<String, Object> parameterMap = new HashMap();
    parameterMap.put("companyid", companyID);
    parameterMap.put("datefrom", getDateFrom());
    parameterMap.put("dateto", getDateTo());
    parameterMap.put(JRParameter.REPORT_LOCALE, getLocale());
    return parameterMap;
  }

  /**
   * These helpers reach through the JSpinnerDateEditor to the Swing spinner's DateEditor:
   * setEditable acts on its text field, and setStart and setEnd act on the bounds of its
   * SpinnerDateModel.
   */
  private void setEditable(JSpinnerDateEditor editor, boolean editable) {
    ( (JSpinner.DateEditor) editor.getEditor()).getTextField().setEditable(editable);
  }

  private void setStart(JSpinnerDateEditor editor, Date date) {
    ( (JSpinner.DateEditor) editor.getEditor()).getModel().setStart(date);
  }

  private void setEnd(JSpinnerDateEditor editor, Date date) {
    ( (JSpinner.DateEditor) editor.getEditor()).getModel().setEnd(date);
  }

  /**
   * Every check runs, and each failing one overwrites the code, so the last failing check wins: no
   * report selected together with a from-date before the history limit reports 3, not 1. Code 2
   * means the from-date is after the end of the to-date's day.
   */
  public boolean validateEntries() {
    statusCode = 0;
    if (reportList.isSelectionEmpty()) {
      statusCode = 1;
    }
    if (getDateFrom().after(getDateTo())) {
      statusCode = 2;
    }
    if (getDateFrom().before(HISTORYLIMITDATE)) {
      statusCode = 3;
    }

    if (statusCode == 0) {
      logger.debug("Select validation OK");
      return true;
    } else {
      // The message key is the base key plus the code, for example
      // "Report.Select.Validate.Message2", and the dialog is parented on this panel.
      HsJOptionPane.showMessageDialog(this, (String) SystemDataBean.getAttribute(KEY_VALIDATE_MESSAGE +
          statusCode), VALIDATETITLE, JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
  }

  /**
   * Shows each ReportBean by its name, with its description as the tooltip; the parent call comes
   * first so selection colours and the focus border are still applied.
   */
  class CustomCellRenderer extends DefaultListCellRenderer {
    private static final long serialVersionUID = 1L;

    public Component getListCellRendererComponent(JList list, Object o,
        int index, boolean isSelected, boolean cellHasFocus) {

      super.getListCellRendererComponent(list, o, index, isSelected, cellHasFocus);

      ReportBean report = (ReportBean) o;
      setText(report.getName());
      setToolTipText(report.getDescription());
      return this;
    }
  }
}
