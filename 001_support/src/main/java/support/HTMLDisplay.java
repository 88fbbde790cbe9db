/*
 * Shows a heading row of two labels above a read-only HTML text pane in a scroll pane. It keeps
 * its own copy of the last HTML string it set, and adds content by splicing a fragment into that
 * string before a marker and then re-setting the whole text. startNewDocument builds a stylesheet,
 * adding an optional CSS resource, installs a fresh document, and seeds it with an empty page
 * holding one empty table. Activating a link opens a browser through BrowserSelect, and hovering
 * over a link shows its href as a tooltip.
 */
package support;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkEvent.EventType;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.apache.log4j.Logger;

import shared.SystemUtil;

public class HTMLDisplay extends JPanel
implements HyperlinkListener {

	private boolean DEBUG = false;
	private static final long serialVersionUID = 1L;
	private static final String EMPTY = "";
	private JLabel leftLabel;
	private JLabel centerLabel;
	private JTextPane textPane;
	private JScrollPane scrollPane;
	private String heading;
	private String cssFile;
	/**
	 * Copy of the last string passed to setText; getText and insertText work from this copy, not
	 * from the HTML the pane's document would write out.
	 */
	private String docHTML;
	/**
	 * Page skeleton whose closing body tag is the marker that insertEmptyTable inserts before.
	 */
	private final String INITHTML = "<html><head></head><body></body></html>";

	static Logger logger = Logger.getLogger(HTMLDisplay.class.getName());

	public HTMLDisplay() {
		this(null, null);
	}

	public HTMLDisplay(String heading) {
		this(heading, null);
	}

	/**
	 * Either argument may be null: with no heading the left label stays empty, and with no CSS
	 * file only the built-in margin rule applies.
	 */
	public HTMLDisplay(String heading, String cssFile) {
		this.heading = heading;
		this.cssFile = cssFile;

		init();
	}

	public void init() {

		setLayout(new BorderLayout(2, 2));

		JPanel headingPanel = new JPanel();
		headingPanel.setLayout(new BorderLayout(2, 2));
		leftLabel = new JLabel();
		centerLabel = new JLabel();
		centerLabel.setHorizontalAlignment(SwingConstants.CENTER);

		headingPanel.add(leftLabel, BorderLayout.WEST);
		headingPanel.add(centerLabel, BorderLayout.CENTER);
		add(headingPanel, BorderLayout.NORTH);

		textPane = new JTextPane();
		textPane.setDoubleBuffered(true);
		scrollPane = new JScrollPane(textPane);
		add(scrollPane, BorderLayout.CENTER);

		textPane.addHyperlinkListener(this);

		if (heading != null) {
			setLeftLabel(heading);
		}

		startNewDocument(cssFile);
	}

	/**
	 * Replaces the pane's document, so all earlier content is lost and docHTML starts over from
	 * the skeleton.
	 */
	public void startNewDocument(String cssFile) {
		HTMLEditorKit editorKit = new HTMLEditorKit();

		// add CSS to stylesheet
		StyleSheet styleSheet = new StyleSheet();
		styleSheet.addRule("BODY { margin: 0;}");//remove default margins

		InputStream cssStream = null;

		if (cssFile != null) {
			cssStream = SystemUtil.getFileAsStream(cssFile);
		}

		// A null stream skips CSS loading. Read errors are only logged, and the stream is closed
		// in finally whether or not loading worked.
		if (cssStream != null) {
			try {
				Reader cssReader = new InputStreamReader(cssStream);
				styleSheet.loadRules(cssReader,null);
			} catch (IOException ex) {
				logger.error(ex.getMessage());
			} finally {
				try {
					cssStream.close();
				} catch (IOException ex) {
					logger.error(ex.getMessage());
				}
			}
		}

		// The stylesheet is attached before createDefaultDocument because the kit hands its
		// stylesheet to each document it creates at that moment.
		editorKit.setStyleSheet(styleSheet);
		HTMLDocument document = (HTMLDocument)editorKit.createDefaultDocument();

		textPane.setDocument(document);
		textPane.setContentType("text/html;charset=utf-8");
		textPane.setEditable(false);
		// After these two calls docHTML is "<html><head></head><body><table
		// width=100%></table></body></html>".
		setText(INITHTML);
		insertEmptyTable();
	}


	/**
	 * When the href cannot be turned into a URL, getURL is null and only a "callto:" description
	 * is passed on to the browser launcher.
	 */
	public void hyperlinkUpdate(HyperlinkEvent event) {
		URL url = event.getURL();
		String description = event.getDescription();

		if (event.getEventType() == EventType.ACTIVATED) {
			if (url != null) {
				BrowserSelect.launchBrowser(url.toString());
			} else {
				logger.warn("Invalid null URL: description:  " + description);
				if (description.startsWith("callto:")) {
					BrowserSelect.launchBrowser(description);
				}
			}
		}

		if (event.getEventType() == EventType.ENTERED) {
			logger.debug("HyperLink entered:" + description);
			// The raw href text is the tooltip while the pointer is over a link, and it is cleared
			// again on exit.
			textPane.setToolTipText(description);
		}

		if (event.getEventType() == EventType.EXITED) {
			logger.debug("HyperLink exited:" + description);
			textPane.setToolTipText(null);
		}
	}

	public JTextPane getTextPane(){
		return textPane;
	}

	public String getLeftLabel() {
		return leftLabel.getText();
	}

	public void setLeftLabel(String text) {
		leftLabel.setText(text);
	}

	public String getCenterLabel() {
		return centerLabel.getText();
	}

	public void setCenterLabel(String text) {
		centerLabel.setText(text);
	}

	public String getText() {
		return docHTML;
	}

	/**
	 * Replaces the whole content, then moves the caret to the end so the scroll pane shows the
	 * bottom; scroll2Top moves it back to the start.
	 */
	public void setText(String text) {
		textPane.setText(text);
		docHTML = text;
		Document doc = textPane.getDocument();
		textPane.setCaretPosition(doc.getLength());
	}

	public void scroll2Top() {
		textPane.setCaretPosition(0);
	}

	public void insertEmptyTable() {
		insertText("<table width=100%></table>", "</body>");
	}

	public void insertText(String insertthis, String accordingto) {
		insertText(insertthis, accordingto, true);
	}

	/**
	 * Splices insertthis in front of the marker, using its last occurrence if lastindex is true
	 * and its first occurrence otherwise. If the marker is absent the index is -1 and substring
	 * throws StringIndexOutOfBoundsException. Example: with "<body></body>" and marker "</body>",
	 * "<p>x</p>" yields "<body><p>x</p></body>".
	 */
	public void insertText(String insertthis, String accordingto, boolean lastindex) {
		String dochtml = getText();
		int insertion = (lastindex==true)?dochtml.lastIndexOf(accordingto):dochtml.indexOf(accordingto);

		String text1 = dochtml.substring(0, insertion);
		String text2 = dochtml.substring(insertion);

		setText(text1+insertthis+text2);
	}

	// Debugging aid: logs every style of the given document's stylesheet
	@SuppressWarnings("unused")
	public void printStyles(HTMLDocument document){
		StyleSheet styleSheet = document.getStyleSheet();
		Enumeration<?> styleNames = styleSheet.getStyleNames();

		while(styleNames.hasMoreElements()){
			Object style = styleNames.nextElement();
			Style curstyle = styleSheet.getStyle((String)style);
			logger.debug("style: "+curstyle.toString());
		}
	}
}
