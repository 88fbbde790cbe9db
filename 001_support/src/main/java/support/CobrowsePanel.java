/*
 * Builds a Swing form for composing a co-browse invitation, with a message area, link name and URL
 * fields, and a session ID field whose button fills in a generated ID. Every label, default and
 * tooltip is read from SystemDataBean once, when the class loads, and shared by all instances. The
 * constructor lays out the form and then writes the default message, link name and link URL into
 * the fields. Each getter reads the current text from its component, so callers get whatever the
 * user has edited. getTitle and getButtons supply the dialog title and button labels.
 */
package support;

import com.jhlabs.awt.ParagraphLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;

import shared.IDGen;
import shared.InputUtil;

public class CobrowsePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String KEY_TITLE = "Cobrowse.Title";
	private static final String KEY_PROMPT = "Cobrowse.Prompt";
	private static final String KEY_MESSAGELABEL = "Cobrowse.Message.Label";
	private static final String KEY_MESSAGE = "Cobrowse.Message";
	private static final String KEY_LINKLABEL = "Cobrowse.Link.Label";
	private static final String KEY_LINKNAMELABEL = "Cobrowse.Link.Name.Label";
	private static final String KEY_LINKNAME = "Cobrowse.Link.Name";
	private static final String KEY_LINKURLLABEL = "Cobrowse.Link.URL.Label";
	private static final String KEY_LINKURL = "Cobrowse.Link.URL";
	private static final String KEY_SESSIONLABEL = "Cobrowse.Session.Label";
	private static final String KEY_BUTTONS = "Cobrowse.Buttons";
	private static final String KEY_SERVERURL = "ServerURL";

	private static final String TITLE = (String) SystemDataBean.getAttribute(KEY_TITLE);
	private static final String PROMPT = (String) SystemDataBean.getAttribute(KEY_PROMPT);
	private static final String MESSAGELABEL = (String) SystemDataBean.getAttribute(KEY_MESSAGELABEL);
	private static final String LINKLABEL = (String) SystemDataBean.getAttribute(KEY_LINKLABEL);
	private static final String LINKNAMELABEL = (String) SystemDataBean.getAttribute(KEY_LINKNAMELABEL);
	private static final String LINKURLLABEL = (String) SystemDataBean.getAttribute(KEY_LINKURLLABEL);
	private static final String SESSIONLABEL = (String) SystemDataBean.getAttribute(KEY_SESSIONLABEL);
	private static final String MESSAGE = (String) SystemDataBean.getAttribute(KEY_MESSAGE);
	private static final String LINKNAME = (String) SystemDataBean.getAttribute(KEY_LINKNAME);
	/**
	 * Plain concatenation with no separator, so any slash between server and path must be part of
	 * one of the two attribute values.
	 */
	private static final String LINKURL = (String) SystemDataBean.getAttribute(KEY_SERVERURL)
		+ (String) SystemDataBean.getAttribute(KEY_LINKURL);
	private static final String[] BUTTONS = InputUtil.parseStringArray((String) SystemDataBean
			.getAttribute(KEY_BUTTONS));

	private static final String KEY_IDGENICON = "Cobrowse.IDGen.Icon";
	/**
	 * The icon path from the attribute is resolved relative to this class through getResource.
	 */
	private static ImageIcon IDGENICON = new ImageIcon(
			CobrowsePanel.class.getResource((String) SystemDataBean.getAttribute(KEY_IDGENICON)));
	private static final String KEY_IDGENTOOLTIP = "Cobrowse.IDGen.Tooltip";
	private static String IDGENTOOLTIP = (String) SystemDataBean.getAttribute(KEY_IDGENTOOLTIP);
	private static final String KEY_SESSIONTOOLTIP = "Cobrowse.Session.Tooltip";
	private static String SESSIONTOOLTIP = (String) SystemDataBean.getAttribute(KEY_SESSIONTOOLTIP);

	private JLabel messageLabel = new JLabel(MESSAGELABEL, JLabel.LEFT);
	private JLabel linkLabel;
	private JLabel sessionLabel;
	private JTextField linkName;
	private JTextField link;
	private JTextField session;
	/**
	 * A 6-row, 35-column area that wraps long lines at word boundaries.
	 */
	private JTextArea message = new JTextArea(6,35);

	static Logger logger = Logger.getLogger(CobrowsePanel.class);

	public CobrowsePanel() {
		super();
		JPanel panel;
		message.setLineWrap(true);
		message.setWrapStyleWord(true);
		linkLabel = new JLabel(LINKLABEL, JLabel.LEFT);
		linkName = new JTextField(15);
		link = new JTextField(25);
		sessionLabel = new JLabel(SESSIONLABEL, JLabel.LEFT);
		session = new JTextField(20);

		// Under ParagraphLayout, a component added with NEW_PARAGRAPH_TOP starts a new row, and
		// the unconstrained components added after it follow on that row.
		JPanel tabPanel = new JPanel(new ParagraphLayout());
		tabPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		tabPanel.add(messageLabel, ParagraphLayout.NEW_PARAGRAPH_TOP);
		tabPanel.add(new JScrollPane(message));
		tabPanel.add(linkLabel, ParagraphLayout.NEW_PARAGRAPH_TOP);
		// The nested etched panel groups the link name and URL pair as the single entry on the
		// link row.
		panel = new JPanel(new ParagraphLayout());
		panel.setBorder(new EtchedBorder());
		panel.add(new JLabel(LINKNAMELABEL), ParagraphLayout.NEW_PARAGRAPH_TOP);
		panel.add(linkName);
		panel.add(new JLabel(LINKURLLABEL), ParagraphLayout.NEW_PARAGRAPH_TOP);
		panel.add(link);
		tabPanel.add(panel);
		tabPanel.add(sessionLabel, ParagraphLayout.NEW_PARAGRAPH_TOP);
		tabPanel.add(session);
		JButton idgen = new JButton(IDGENICON);
		idgen.setBorder(new EtchedBorder());
		// Each click overwrites the session field with a new value from IDGen.generate, discarding
		// anything typed there.
		idgen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setSession(IDGen.generate("199999"));
			}
		});
		idgen.setToolTipText(IDGENTOOLTIP);
		session.setToolTipText(SESSIONTOOLTIP);
		tabPanel.add(idgen);
		// The blank labels to the south and east act only as spacing around the form.
		setLayout(new BorderLayout(10, 20));
		add(new JLabel(PROMPT), BorderLayout.NORTH);
		add(tabPanel, BorderLayout.CENTER);
		add(new JLabel("   "), BorderLayout.SOUTH);
		add(new JLabel("   "), BorderLayout.EAST);
		// Defaults are written last, once every field exists; the user can still change them
		// before the getters are read.
		setMessage(MESSAGE);
		setLinkName(LINKNAME);
		setLink(LINKURL);
	}
	
	public String getTitle() {
		return TITLE;
	}
	
	public String[] getButtons() {
		return BUTTONS;
	}

	public String getMessage() {
		return message.getText();
	}
	
	public void setMessage(String msg) {
		message.setText(msg);
	}
	public String getLink() {
		return link.getText();
	}
	
	public void setLink(String url) {
		link.setText(url);
	}
	
	public String getLinkName() {
		return linkName.getText();
	}

	public void setLinkName(String name) {
		linkName.setText(name);
	}

	public String getSession() {
		return session.getText();
	}

	public void setSession(String ses) {
		session.setText(ses);
	}
}
