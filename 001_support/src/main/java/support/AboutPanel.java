package support;

import com.jhlabs.awt.ParagraphLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.net.URL;
import java.text.DateFormat;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import shared.SystemUtil;

/*
 * AboutPanel
 * 
 * Used by JOptionPane for About box.
 * 
 * Implements required methods
 * that will be polled by JOptionPane
 * when this component is used in an
 * OptionPane dialog box.
 */
public class AboutPanel extends JPanel {
  
  private static final long serialVersionUID = 1L;
  private static final String BLANK = "                    ";
  private static final String SPACE = " ";
  private static final String KEY_COMPANYNAME = "Company.Name";
  private static final String KEY_PRODUCTVERSION = "Product.Version";
  private static final String KEY_VERSIONLABEL = "About.Version";
  private static final String KEY_COPYRIGHT = "About.Copyright";
  private static final String KEY_LICENSEDTO = "About.LicensedTo";
  private static final String KEY_WARNING = "About.Warning";
  private static final String KEY_ABOUT = "About.About";
  private static final String KEY_EULA="User.Agreement";
  private static final String KEY_LOCALE="Locale";
  private static final String KEY_APPNAME="AppName";
  private static final String KEY_LICENSEENAME = "Licensee.Name";
  private static final String KEY_LICENSEECOMPANY = "Licensee.Company";
  private static final String KEY_LICENSEEDATE = "Licensee.Date";

  /**
   * Read at class initialization, so later changes to Company.Name in SystemDataBean don't reach
   * these static fields.
   */
  private static String companyName = (String) SystemDataBean.getAttribute(KEY_COMPANYNAME);
  private static String aboutTitle = (String) SystemDataBean.getAttribute(KEY_ABOUT) + SPACE
      + companyName;
  private static String EULA = (String)SystemDataBean.getAttribute(KEY_EULA);
  private JLabel product = new JLabel("<html><b>" + companyName + "</b></html>");
  private JLabel copyright ;
  private JLabel licensedTo;
  private JLabel versionLabel;
  /**
   * The version label text and the version value are joined directly, with no space added between
   * them.
   */
  private JLabel version = new JLabel((String) SystemDataBean.getAttribute(KEY_VERSIONLABEL)
      + (String) SystemDataBean.getAttribute(KEY_PRODUCTVERSION));
  private JPanel licensee;
  private String warningMsg;

  public AboutPanel() {

    
    copyright = new JLabel((String) SystemDataBean.getAttribute(KEY_COPYRIGHT));
    licensedTo = new JLabel((String) SystemDataBean.getAttribute(KEY_LICENSEDTO));
    
    // The stored licensee date is reparsed with the default locale's medium date format and
    // formatted again for the configured Locale attribute; if parsing fails, the empty catch
    // leaves the stored string shown as it is.
    DateFormat oldDF = DateFormat.getDateInstance(DateFormat.MEDIUM);
    DateFormat newDF = DateFormat.getDateInstance(DateFormat.MEDIUM,
        (Locale)SystemDataBean.getAttribute(KEY_LOCALE));
    String dateStr = (String)SystemDataBean.getAttribute(KEY_LICENSEEDATE);
    try {
    dateStr = newDF.format(oldDF.parse(dateStr));
    } catch (Exception e){};
    
    licensee = new JPanel(new ParagraphLayout());
    licensee.add(licensedTo, ParagraphLayout.NEW_PARAGRAPH_TOP);
    
    // Each BLANK label opens a new paragraph, and the value added after it is placed beside it, so
    // name, company and date form indented rows under the licensed-to label.
    licensee.add(new JLabel(BLANK), ParagraphLayout.NEW_PARAGRAPH_TOP);

    licensee.add(new JLabel((String)SystemDataBean.getAttribute(KEY_LICENSEENAME)));
    licensee.add(new JLabel(BLANK), ParagraphLayout.NEW_PARAGRAPH_TOP);
    licensee.add(new JLabel((String)SystemDataBean.getAttribute(KEY_LICENSEECOMPANY)));
    licensee.add(new JLabel(BLANK), ParagraphLayout.NEW_PARAGRAPH_TOP);
    licensee.add(new JLabel(dateStr));
    
    warningMsg = (String)SystemDataBean.getAttribute(KEY_WARNING);
    JTextArea disclaimer = new JTextArea(warningMsg, 10, 30);
    disclaimer.setEditable(false);
    disclaimer.setLineWrap(true);
    disclaimer.setWrapStyleWord(true);
    // The read-only text area takes the panel's background, so it looks like part of the panel.
    disclaimer.setBackground(this.getBackground());

    JScrollPane noticesPane = new JScrollPane(disclaimer);
    // Moving the caret to position 0 makes the scroll pane open at the top of the notice text.
    disclaimer.setCaretPosition(0);
    JPanel titlePane = new JPanel(new GridLayout(0, 1, 0, 5));
    titlePane.add(product);
    titlePane.add(version);
    titlePane.add(copyright);
    this.setLayout(new BorderLayout(5, 10));
    this.add(titlePane, BorderLayout.NORTH);
    HTMLDisplay eula=new HTMLDisplay();
    // If the agreement page can't be loaded, setPage throws and a fixed message is shown in its
    // place.
    URL url=SystemUtil.getFileURL(EULA);
    try{
      eula.getTextPane().setPage(url);
    }catch (Exception e){
      eula.setText("eula file not found");
    }
    eula.scroll2Top();
    eula.setPreferredSize(new Dimension(400,400));
    JTabbedPane tabbedPane = new JTabbedPane();
    tabbedPane.add("Licensee",licensee);
    tabbedPane.add("Notices", noticesPane);
    tabbedPane.add("End-user Agreement", eula);
    add(tabbedPane, BorderLayout.SOUTH);
  }
  
  

  /**
   * Gets the title for the dialog.
   * 
   * @return the title for the dialog
   */
  public String getTitle() {
    return aboutTitle;
  }

  /**
   * Sets the title for the dialog.
   * 
   * @param title
   *            the title for the dialog
   */
  public void setTitle(String title) {
    aboutTitle = title;
  }

}
