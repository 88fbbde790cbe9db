/*
 * Opens a frame that shows a filled JasperReports print in a JRViewer subclass whose title, size
 * and toolbar tooltips come from SystemDataBean. The subclass adds a total-page label to the
 * toolbar, starts at 75% zoom and limits save formats to PDF, RTF and two spreadsheet variants. It
 * sends hyperlinks of one type to the browser. When the sandbox setting is true, save and print
 * are switched off and kept off on each page refresh. The frame becomes visible as soon as it is
 * constructed.
 */
package support;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.util.JRClassLoader;
import net.sf.jasperreports.view.JRSaveContributor;
import net.sf.jasperreports.view.JRViewer;

import org.apache.log4j.Logger;

import shared.InputUtil;

public class ReportViewer
    extends HsJFrame {
  private static final long serialVersionUID = 1L;
  private static final String KEY_USEWEBSTARTSANDBOX = "webstart.sandbox.use";
  private static final String KEY_REPORTVIEWERTITLE = "Report.Viewer.Title";
  private static final String KEY_REPORTVIEWERFRAMESIZE = "Report.Viewer.FrameSize";

  private String title = (String) SystemDataBean.getAttribute(KEY_REPORTVIEWERTITLE);
  /**
   * Fails with NumberFormatException if the configured size is missing or not an integer; the same
   * value is used for both width and height.
   */
  private int frameSize = Integer.parseInt((String) SystemDataBean
      .getAttribute(KEY_REPORTVIEWERFRAMESIZE));
  /**
   * Boolean.valueOf gives true only for the text "true" in any letter case; a missing value counts
   * as false.
   */
  private static boolean useWebstartSandbox = Boolean.valueOf( (String)
      SystemDataBean.getAttribute(KEY_USEWEBSTARTSANDBOX)).booleanValue();

  static Logger logger = Logger.getLogger(ReportViewer.class.getName());

  public ReportViewer(JasperPrint jasperPrint) {
    JRViewerPlus jrViewerPlus = new JRViewerPlus(jasperPrint);
    if (useWebstartSandbox) {
      jrViewerPlus.setSavePrintEnabled(false);
    }
    getContentPane().add(jrViewerPlus);

    setTitle(title);
    GuiUtilities.setFrameSize(this, frameSize, frameSize);
    GuiUtilities.centerOnScreen(this);
    setVisible(true);
  }

  class JRViewerPlus
      extends JRViewer {
    private static final long serialVersionUID = 1L;
    private static final String KEY_TOOLTIPS = "Report.Viewer.ToolTips";

    String[] tooltips = InputUtil.parseStringArray(( (String)
        SystemDataBean.getAttribute(KEY_TOOLTIPS)));
    private JLabel lblPages;
    private boolean savePrintEnabled = true;

    public JRViewerPlus(JasperPrint jrPrint) {
      super(jrPrint);

      // addTotalPages must run before setToolTipText, because the tooltip for lblPages needs that
      // label to exist already.
      lblStatus.setVisible(false);
      addTotalPages(jrPrint.getPages().size());
      setToolTipText(tooltips);
      setZoomRatio(.75f);
    }

    /**
     * When save and print are off, they are disabled after the parent's refresh, so this flag has
     * the final say; when they are on, the parent's button state stands.
     */
    protected void refreshPage() {
      super.refreshPage();
      if (!savePrintEnabled) {
        btnSave.setEnabled(savePrintEnabled);
        btnPrint.setEnabled(savePrintEnabled);
      }
    }

    public void setSavePrintEnabled(boolean savePrintEnabled) {
      this.savePrintEnabled = savePrintEnabled;
      refreshPage();
    }

    public boolean getSavePrintEnabled() {
      return savePrintEnabled;
    }

    /**
     * Initializes the save contributors.
     */
    protected void initSaveContributors() {
      // Each class is loaded by name and its static getInstance method is called through
      // reflection. Any failure skips that format, so the save dialog offers only the ones that
      // loaded, in this order.
      JRSaveContributor contrib = null;
      String saveContribClasses[] = {
          "net.sf.jasperreports.view.save.JRPdfSaveContributor",
          "net.sf.jasperreports.view.save.JRRtfSaveContributor",
          "net.sf.jasperreports.view.save.JRSingleSheetXlsSaveContributor",
          "net.sf.jasperreports.view.save.JRMultipleSheetsXlsSaveContributor"
      };

      for (int i = 0; i < saveContribClasses.length; i++) {
        try {
          contrib = (JRSaveContributor) (
              JRClassLoader.loadClassForName(saveContribClasses[i]).getMethod( "getInstance", (Class[])null)).
              invoke(null, (Object[])null);
          addSaveContributor(contrib);
        }
        catch (Exception e) {}
      }
    }

    /**
     * Needs at least 15 entries, mapped by position to the toolbar controls; fewer entries cause
     * an ArrayIndexOutOfBoundsException during construction.
     */
    private void setToolTipText(String[] tooltips) {
      btnSave.setToolTipText(tooltips[0]);
      btnPrint.setToolTipText(tooltips[1]);
      btnReload.setToolTipText(tooltips[2]);
      btnFirst.setToolTipText(tooltips[3]);
      btnPrevious.setToolTipText(tooltips[4]);
      btnNext.setToolTipText(tooltips[5]);
      btnLast.setToolTipText(tooltips[6]);
      txtGoTo.setToolTipText(tooltips[7]);
      lblPages.setToolTipText(tooltips[8]);
      btnActualSize.setToolTipText(tooltips[9]);
      btnFitPage.setToolTipText(tooltips[10]);
      btnFitWidth.setToolTipText(tooltips[11]);
      btnZoomIn.setToolTipText(tooltips[12]);
      btnZoomOut.setToolTipText(tooltips[13]);
      cmbZoom.setToolTipText(tooltips[14]);
    }

    /**
     * The label is fixed at 40 by 23 pixels and inserted at toolbar position 9; a 12-page report,
     * for example, shows " : 12".
     */
    private void addTotalPages(int totalPages) {
      txtGoTo.setHorizontalAlignment(SwingConstants.CENTER);
      lblPages = new JLabel(" : " + totalPages);
      lblPages.setMaximumSize(new Dimension(40, 23));
      lblPages.setMinimumSize(new Dimension(40, 23));
      lblPages.setPreferredSize(new Dimension(40, 23));
      tlbToolBar.add(lblPages, 9);
    }

    /**
     * Hands hyperlinks of any type other than 2 to the parent class, otherwise
     * opens the hyperlink reference in the browser.
     */
    public void gotoHyperlink(JRPrintHyperlink hyperlink) {
      // Type 2 passes the raw reference string to BrowserSelect.launchBrowser instead of
      // JRViewer's own navigation.
      if (hyperlink.getHyperlinkType() != 2) {
        super.gotoHyperlink(hyperlink);
      } else {
        BrowserSelect.launchBrowser(hyperlink.getHyperlinkReference());
      }
    }
  }
}
