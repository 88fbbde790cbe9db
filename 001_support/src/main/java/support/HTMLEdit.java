/*
 * Builds an HTML editing panel: a JTextPane holding an HTMLDocument, with a toolbar, popup menu,
 * color menu and spell-check menu that MenuToolBarBuilder assembles from a resource bundle and a
 * CommandMap of this class's actions. The constructor stores its settings and calls init, which
 * builds the widgets and key bindings and then calls startNewDocument to install an empty
 * document. UndoHandler feeds every document edit into the shared UndoManager, and the Undo and
 * Redo actions refresh each other's enabled state and label after each step. CaretAction reads the
 * style of the character before the caret and sets the first registered toggle button of each
 * style and color action to match.
 */
package support;

import core.LinkmapTable;
import core.RosterTreeCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Keymap;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import koala.dynamicjava.gui.resource.JComponentModifier;

import org.apache.log4j.Logger;

import shared.SystemUtil;

public class HTMLEdit extends JPanel
{
	private static final long serialVersionUID = 1L;
	private static final String EMPTY = "";
	/**
	 * Looked up through SystemDataBean when the class loads; the value is expected to be a String.
	 */
	private static final String KEY_USEWEBSTARTSANDBOX = "webstart.sandbox.use";
	/**
	 * The attribute under this key must be a Boolean when present, because init casts it directly.
	 */
	private static final String KEY_SPELLCHECKFLAG = "SpellCheck.Flag";
	
	private MenuToolBarBuilder mtbBuilder;
	private JToolBar tBar;
	private JLabel label;
	private JMenu colorMenu;
	private JMenu spellCheckMenu;

	private HTMLDocument document;
	private JTextPane textPane;
	private JScrollPane scrollPane;

	private String heading;
	private Keymap keymap;
	private LinkmapTable linkmapTable;
	private Locale locale;
	private String cssFile;
	
	private JButton insertBreakButton;
	
	/**
	 * One handler instance is kept so startNewDocument can detach it from the old document before
	 * installing a new one.
	 */
	protected UndoableEditListener undoHandler = new UndoHandler();
	protected UndoManager undo = new UndoManager();

	/**
	 * Bound to Ctrl+V in init when a keymap is supplied; it inserts the clipboard contents as
	 * plain text.
	 */
	private Action pasteTextAction 	= new PasteTextAction("PasteText");
	
	private Action linkAction 		= new LinkAction("Link");
	private UndoAction undoAction 	= new UndoAction("Undo");
	private RedoAction redoAction 	= new RedoAction("Redo");
	private Action exitAction 		= new ExitAction("Exit");
	private BoldAction boldAction 	= new BoldAction("Bold");
	private UnderlineAction underlineAction = new UnderlineAction("Underline");
	private ItalicAction italicAction = new ItalicAction("Italic");
	private Action clearAllAction = new ClearAllAction("ClearAll");
	private BlackAction blackAction = new BlackAction("Black");
	private RedAction redAction = new RedAction("Red");
	private GreenAction greenAction = new GreenAction("Green");
	private BlueAction blueAction = new BlueAction("Blue");
	private ColorAction colorAction = new ColorAction("Color");
	private AbstractAction spellCheckAction = new SpellCheckAction("SpellCheck");
	private SpellCheckEnglishAction englishAction = new SpellCheckEnglishAction("English");
	private SpellCheckFrenchAction frenchAction = new SpellCheckFrenchAction("French");
	
	private Action cutAction 		= new DefaultEditorKit.CutAction();
	private Action copyAction 		= new DefaultEditorKit.CopyAction();
	private Action pasteAction 		= new DefaultEditorKit.PasteAction();
	/**
	 * Fired through the hidden insertBreakButton when Shift+Enter is typed in the pane.
	 */
	private Action insertBreakAction = new DefaultEditorKit.InsertBreakAction();
	
	// check if application is running in the Webstart sandbox; the clipboard
	// can't be accessed there
	private static boolean useWebstartSandbox = Boolean.valueOf((String)SystemDataBean.getAttribute(KEY_USEWEBSTARTSANDBOX))
																										.booleanValue();
	
	static Logger logger = Logger.getLogger(HTMLEdit.class);
	/**
	 * Constructors
	 */
	public HTMLEdit()
	{
		// Every convenience constructor delegates to the five-argument one, passing null for each
		// setting it omits.
		this(null, null, null, null, null);
	}
	
	public HTMLEdit(String heading)
	{
		this(heading, null, null, null, null);
	}
	
	public HTMLEdit(Keymap keymap)
	{
		this(null, keymap, null, null, null);
	}
	
	public HTMLEdit(String heading, Keymap keymap)
	{
		this(heading, keymap, null, null, null);
	}
	
	public HTMLEdit(Keymap keymap, LinkmapTable linkmapTable)
	{
		this(null, keymap, linkmapTable, null, null);
	}
	
	public HTMLEdit(Keymap keymap, LinkmapTable linkmapTable, Locale locale)
	{
		this(null, keymap, linkmapTable, locale, null);
	}
	
	/**
	 * Any argument may be null. The fields are assigned before init runs because init reads
	 * heading, keymap, locale and cssFile.
	 */
	public HTMLEdit(String heading, Keymap keymap, LinkmapTable linkmapTable, Locale locale, String cssFile)
	{
		this.heading = heading;
		this.keymap = keymap;
		this.linkmapTable = linkmapTable;
		this.locale = locale;
		this.cssFile = cssFile;
		
		init();
	}
	
	/**
	 * Create an html editor with a styled document,
	 * a customized keymap and a tool bar
	 */
	public void init()
	{
		// Stays null if the bundle cannot be found; the error is logged and the null bundle is
		// still passed to MenuToolBarBuilder.
		ResourceBundle rb = null;
		try
		{
			rb = (locale != null) ? ResourceBundle.getBundle("resources.mtbHTMLEdit", locale)
								  : ResourceBundle.getBundle("resources.mtbHTMLEdit");
		}
		catch (MissingResourceException e)
		{
			logger.error("Missing resource FILE - resources.mtbHTMLEdit -" + e);
		}
		
		Action[] newActions = { cutAction,
								copyAction, 
								pasteAction,
								insertBreakAction,
								boldAction,
								underlineAction,
								italicAction, 								
								blackAction,
								redAction,
								greenAction,
								blueAction,
								colorAction,
								exitAction,
								undoAction,
								redoAction,
								clearAllAction,
								linkAction,
								pasteTextAction,
								spellCheckAction,
								frenchAction,
								englishAction};
		
		// disable the clipboard actions when running in the webstart sandbox
		if (useWebstartSandbox){ pasteTextAction.setEnabled(false);
		                         // Boolean.valueOf gives false for a missing attribute, so these
		                         // four clipboard actions are disabled only when the attribute is
		                         // the string true, in any letter case.
		                         cutAction.setEnabled(false);
		                         copyAction.setEnabled(false);
		                         pasteAction.setEnabled(false); }
		
		CommandMap commandMap = new CommandMap(newActions);
		// mtbBuilder is assigned before any build call, so addJComponent can register a button set
		// with the builder whenever it is called during the builds below.
		mtbBuilder = new MenuToolBarBuilder(rb, commandMap);
		tBar = this.mtbBuilder.buildToolBar("ToolBar");				
		JPopupMenu popupMenu = mtbBuilder.buildPopupMenu("PopupMenu");
		colorMenu = mtbBuilder.buildMenu("ColorMenu");
		spellCheckMenu = mtbBuilder.buildMenu("SpellCheckMenu");	
		mtbBuilder.synchronize();
		
		// Customize the default keymap which will be used by the JTextPane
		KeyStroke pasteTextKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK);
		// With no keymap, neither paste binding is added and the pane keeps its own keymap.
		if (keymap != null)
		{
			keymap.addActionForKeyStroke(pasteTextKeyStroke, pasteTextAction);
			// Ctrl+P is bound to the editor kit's standard paste action, since Ctrl+V now pastes
			// plain text.
			KeyStroke pasteKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK);
			keymap.addActionForKeyStroke(pasteKeyStroke, pasteAction);
		}
		
		setBorder(new EtchedBorder());		
		setLayout(new BorderLayout(2,2));		
		tBar.setFloatable(false);
		add(tBar, BorderLayout.NORTH);
		JPanel nbPanel = new JPanel();
		nbPanel.setLayout(new BorderLayout(2,2));
		nbPanel.add(tBar,BorderLayout.EAST);
		label = new JLabel();
		nbPanel.add(label,BorderLayout.WEST);
		add(nbPanel,BorderLayout.NORTH);
		
		textPane = new JTextPane();
		textPane.setDoubleBuffered(true);	
		scrollPane = new JScrollPane(textPane);
		add(scrollPane, BorderLayout.CENTER);
		
		if (heading != null)
		{
			setLabel(heading);
		}
		
		if (keymap != null)
		{
			setKeymap(keymap);
		}
		
		// The caret listener keeps the style toggle buttons in step with the text under the caret.
		textPane.addCaretListener(new CaretAction());
		
		textPane.addMouseListener(new MouseAdapter(){
				public void mouseReleased(MouseEvent e){maybeShowPopup(e);}
				public void mousePressed(MouseEvent e){maybeShowPopup(e);}
				
				private void maybeShowPopup(MouseEvent e){
					if (e.isPopupTrigger()){
						// Guards against a builder that returns no popup menu; the right-click is
						// then ignored.
						if(popupMenu==null){
						return;
						}
						// The popup opens 5 pixels right of and below the click point.
						popupMenu.show(e.getComponent(),e.getX()+5,e.getY()+5);
					   }
				   }
		});

		// if spell check disabled then disable spell check button
		if (	( (SystemDataBean.getAttribute(KEY_SPELLCHECKFLAG)) != null ?
											((Boolean) SystemDataBean.getAttribute(KEY_SPELLCHECKFLAG)).booleanValue() 
							: 
							false ) )
		{
			// Runs only when the spell-check flag is Boolean true; a missing flag counts as false
			// and disables the toolbar's spell-check action. Both checkers get the pane before any
			// doClick uses them.
			englishAction.setTextComponent(textPane);
			frenchAction.setTextComponent(textPane);
			 // A null locale gives an empty language, so no checker starts automatically; only
			 // "en" and "fr" start one.
			 String language=(locale != null) ? locale.getLanguage() : EMPTY;
			 if(language.equals("en"))
			 englishAction.doClick(); 
			 else if(language.equals("fr"))
			 frenchAction.doClick();
		}else
				spellCheckAction.setEnabled(false); 
		
		// This button is not added to any container here; it exists so doClick can fire
		// insertBreakAction from the key listener below.
		insertBreakButton  = new JButton(this.insertBreakAction);
				
		textPane.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent e)
			{
				char keyChar = e.getKeyChar();
				int modifier = e.getModifiers();
								
				// The modifiers must equal SHIFT_MASK exactly, so Ctrl+Shift+Enter does not insert
				// a break.
				if(keyChar == '\n' && modifier == InputEvent.SHIFT_MASK)
				{									
					insertBreakButton.doClick();
				}
			}
		});
		
		// Must follow the creation of textPane and the undo wiring above, because startNewDocument
		// reads the pane's current document.
		startNewDocument();
		textPane.requestFocus();
	}
	
	/**
	 * Resets undo manager.
	 */
	protected void resetUndoManager()
	{
		// Discarding the edits and then refreshing both actions disables Undo and Redo and
		// restores their plain names.
		undo.discardAllEdits();
		undoAction.update();
		redoAction.update();
	}
	
	/**
	 * Starts a new document.
	 */
	public void startNewDocument()
	{	
		Document doc = textPane.getDocument();
		if (doc != null)
		{
			// Detaching first keeps edits made to the discarded document out of the undo manager.
			doc.removeUndoableEditListener(undoHandler);
		}
		
		HTMLEditorKit kit = new HTMLEditorKit();
		StyleSheet sheet = new StyleSheet();
		// The zero body margin is always added. Rules from cssFile are loaded after it only when a
		// stream is obtained.
		sheet.addRule("BODY { margin: 0;}");
		InputStream is = SystemUtil.getFileAsStream(cssFile);
		
		try
		{		    
		    if(is!=null)
		    {
		        sheet.loadRules(new InputStreamReader(is),null);    
		    }
		}
		catch(IOException e)
		{
		    logger.error(e.getMessage());
		}		
		finally
		{
		    if(is!=null)
		    {
		        // The stream is closed whether or not loading succeeded; a close failure is only
		        // logged.
		        try { is.close(); } catch(IOException e) { logger.error(e.getMessage()); }
		    }
		}
		kit.setStyleSheet(sheet);
		document = (HTMLDocument)kit.createDefaultDocument();
		
		textPane.setDocument(document);
		textPane.setContentType("text/html;charset=utf-8");
		// The listener goes on whatever document the pane holds after setContentType, read back
		// from the pane rather than from the field.
		textPane.getDocument().addUndoableEditListener(undoHandler);
		// The undo history starts empty for each new document, so earlier edits cannot be undone
		// into it.
		resetUndoManager();
	}
	
	/**
	 * Inserts a string before a given index before an initial HTML code.
	 * @param text
	 * @param index
	 */
	public void insertText(String text, String index)
	{
		// Defaults to inserting before the last occurrence of the marker.
		insertText(text, index, true);
	}
	
	public void insertText(String text, String index, boolean toEnd)
	{
		String currentText = this.getText();
		// For "<p>a</p><p>b</p>" and marker "</p>", toEnd gives idx 12 (the last closing tag) and
		// otherwise gives 4. The text is inserted just before that position.
		int idx = (toEnd?currentText.lastIndexOf(index):currentText.indexOf(index));
		// The marker must occur in the current HTML; if it does not, idx is -1 and substring
		// throws StringIndexOutOfBoundsException.
		String text1 = currentText.substring(0, idx);
		String text2 = currentText.substring(idx);

		// Replaces the pane's whole content with the spliced HTML string.
		textPane.setText(text1 + text + text2);
	}
	
	public void useSpellChecker(String level)
	{
		// Levels other than "en" and "fr" do nothing; a null level throws NullPointerException.
		if(level.equals("en"))
		{
			englishAction.doClick();
		}
		else if(level.equals("fr"))
		{
			frenchAction.doClick();
		}
	}
	
	public void releaseSpellCheckers()
	{
		// Both removals go through static methods keyed by this pane, so they undo the
		// setTextComponent calls made in init.
		SpellCheckEnglishAction.deleteTextComponent(textPane);
		SpellCheckFrenchAction.deleteTextComponent(textPane);
	}
	
	public void disableToolBar()
	{
        // Only AbstractButton children are disabled; other toolbar components are left as they
        // are.
        Component[] components = tBar.getComponents();
        for(int i = 0; i < components.length; i++)
        {
        	if(components[i] instanceof AbstractButton)
        	{
        		((AbstractButton)components[i]).setEnabled(false);
        	}
        }
	}
	
	public JToolBar getToolBar() {
		return tBar;
	}
	
	public JTextPane getTextPane() {
		return textPane;
	}
	
	public String getLabel()
	{
		return label.getText();
	}
	
	public void setLabel(String label)
	{
		this.label.setText(label);
	}
		
	public Keymap getKeymap() {
		return textPane.getKeymap();
	}

	/**
	 * Installs the keymap on the pane only; the constructor's keymap already received the paste
	 * bindings in init.
	 */
	public void setKeymap(Keymap keymap) {
		textPane.setKeymap(keymap);
	}
	
	public LinkmapTable getLinkmapTable() {
		return linkmapTable;
	}

	public void setLinkmapTable(LinkmapTable linkmapTable) {
		this.linkmapTable = linkmapTable;
	}
	
	/**
	 * Overrides Component.getLocale to return the stored field, which may be null.
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Changes only the field; the bundle and the spell checker chosen in init are not rebuilt.
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}	
	
	/**
	 * Sends focus to the text pane instead of the panel.
	 */
	public void requestFocus() {
		textPane.requestFocus();
	}
	
	public void clearAll()
	{
		startNewDocument();
	}	
	
	public String getText()
	{
		return textPane.getText();
	}
	
	public String getBodyText()
	{
		// Removes CR, LF, FF and tab characters, then cuts between the literal tags. For
		// "<html><body><p>hi</p></body></html>" the start is indexOf("<body>")+6 (the tag's
		// length), giving "<p>hi</p>". A body tag with attributes would not match.
		String text = textPane.getText().replaceAll("\r|\n|\f|\t","");
		return text.substring(text.indexOf("<body>") + 6, text.indexOf("</body>"));
	}
	
	/**
	 * Key listeners go to the text pane, where the typing happens, rather than to the panel.
	 */
	public void addKeyListener(KeyListener l)
	{
		textPane.addKeyListener(l);
	}
	
	/**
	 * Listener for undo.
	 */
	class UndoHandler implements UndoableEditListener {

		/**
		 * Messaged when the Document has created an edit, the edit is added to
		 * <code>undo</code>, an instance of UndoManager.
		 */
		public void undoableEditHappened(UndoableEditEvent e){
			// Each edit is recorded, and both actions are refreshed so a new edit enables Undo and
			// clears any pending Redo.
			undo.addEdit(e.getEdit());
			undoAction.update();
			redoAction.update();
		}
	}

	/**
	 * Undo action.
	 */
	class UndoAction extends AbstractAction
	{		
		private static final long serialVersionUID = 1L;

		public UndoAction(String name)
		{
			super(name);
			setEnabled(false);
		}
		
		/**
		 * Undo action.
		 */
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				// On failure the error is logged, and the state is still refreshed below.
				undo.undo();
			}
			catch (CannotUndoException ex)
			{
				logger.error("Unable to undo: " + ex);
				ex.printStackTrace();
			}
			// Undoing makes Redo available, so both actions are updated.
			update();
			redoAction.update();
		}
		
		/**
		 * Updates undo action.
		 */
		protected void update()
		{
			if (undo.canUndo())
			{
				setEnabled(true);
				// The label becomes the manager's presentation name for the next undoable edit.
				putValue(Action.NAME, undo.getUndoPresentationName());
			}
			else
			{
				setEnabled(false);
				putValue(Action.NAME, "Undo");
			}
		}
	}
	
	/**
	 * Redo action.
	 */
	class RedoAction extends AbstractAction
	{		
		private static final long serialVersionUID = 1L;

		public RedoAction(String name)
		{
			super(name);
			setEnabled(false);
		}
		
		/**
		 * Redo action.
		 */
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				// Unlike undo, a failed redo is written to standard error rather than the logger.
				undo.redo();
			}
			catch (CannotRedoException ex)
			{
				System.err.println("Unable to redo: " + ex);
				ex.printStackTrace();
			}
			update();
			undoAction.update();
		}
		
		/**
		 * Updates redo action.
		 */
		protected void update()
		{			
			if (undo.canRedo())
			{
				setEnabled(true);
				putValue(Action.NAME, undo.getRedoPresentationName());
			}
			else
			{
				setEnabled(false);
				putValue(Action.NAME, "Redo");
			}
		}
	}
	
	/**
	 * Paste text action through event handler.
	 */
	class PasteTextAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public PasteTextAction(String name)
		{
			super(name);
		}
		
		public void actionPerformed(ActionEvent e)
		{			
			// Reads the system clipboard directly, which is why this action is disabled in the
			// sandbox.
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable content = clipboard.getContents(this);
			String data = "";

			try
			{
				// Only the plain string flavor is pasted. A missing flavor, null contents or any
				// other Throwable is logged and nothing is inserted.
				data = (String) content.getTransferData(DataFlavor.stringFlavor);
				logger.debug("Clipboard text to be pasted:" + data);
				textPane.replaceSelection(data);
			}
			catch (Throwable t)
			{
				logger.error(t);
			}
		}		
	}
	
	/**
	 * Link action.
	 */
	class LinkAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public LinkAction(String name)
		{
			super(name);
		}

		public void actionPerformed(ActionEvent e)
		{			
			// The casts rely on startNewDocument having installed an HTML kit and document.
			HTMLEditorKit kit = (HTMLEditorKit) textPane.getEditorKit();			
			HTMLDocument doc = (HTMLDocument) textPane.getDocument();
			// Null when nothing is selected; the dialog then opens with empty fields.
			String name = textPane.getSelectedText();
			String memory_txt = name;

			try
			{
				HTMLLinkPanel linkPanel = new HTMLLinkPanel(linkmapTable);
				
				if (name != null)
				{					
					linkPanel.setName(name);
					linkPanel.setMemory(memory_txt);
				}
				
				// The button at index YES_OPTION of the panel's button array is the default.
				int selection = HsJOptionPane.showOptionDialog(null, 
														linkPanel, 
														linkPanel.getTitle(), 
														JOptionPane.DEFAULT_OPTION, 
														JOptionPane.PLAIN_MESSAGE, 
														null, 
														linkPanel.getButtons(), 
														linkPanel.getButtons()[JOptionPane.YES_OPTION]);
				// Only NO_OPTION cancels; any other result goes on to validation.
				if (selection == JOptionPane.NO_OPTION){ return; }
				name = linkPanel.getName();
				memory_txt = linkPanel.getMemory();
					
				// Both the link text and the target must be non-empty.
				if ((name == null) || (name.equals(EMPTY)) || (memory_txt == null) || (memory_txt.equals(EMPTY)))
				{
					HsJOptionPane.showMessageDialog(null, 
												linkPanel.getMessage(), 
												linkPanel.getTitle(), 
												JOptionPane.WARNING_MESSAGE);
					// Reopens a fresh dialog, prefilled again from the current selection, and
					// repeats until the input is valid or the user cancels.
					actionPerformed(e);
					return;
				}
				else
				{						
					// Removes the selected text so the link replaces it at the caret.
					textPane.replaceSelection("");					
					
					int pos = textPane.getCaretPosition();					
					// Both the href and the visible text are escaped before being built into the
					// HTML string.
					String linkName = "<a href='" + RosterTreeCellRenderer.escapeHtml(memory_txt) +"' target='_blank'>";					
					// popDepth and pushDepth are 0 and the insert tag is A. A non-breaking space
					// follows the closing anchor.
					kit.insertHTML(doc, pos, linkName + RosterTreeCellRenderer.escapeHtml(name) + "</a>&nbsp;", 0, 0, HTML.Tag.A);
					
					// After inserting, the caret moves to the end of the document, not to the end
					// of the link.
					textPane.setCaretPosition(textPane.getDocument().getLength());
					textPane.requestFocus();
					logger.debug(textPane.getText());
				}			
			}
			catch (BadLocationException exception){exception.printStackTrace();}
			catch (IOException exception){exception.printStackTrace();}
		}
	}
	
	/**
	 * Color action with dynamically populated menu items.
	 */
	class ColorAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;	

		public ColorAction(String name)
		{
			super(name);
		}

		public void actionPerformed(ActionEvent e)
		{		
			Component source = (Component) e.getSource();
			// The source's x and y are in its parent's coordinates. The menu opens 20 pixels below
			// that point, relative to tBar.
			colorMenu.getPopupMenu().show(tBar, source.getX(), source.getY() + 20);
		}
	}
		
	/**
	 * Spell check action with dynamically populated menu items.
	 */
	class SpellCheckAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;	

		public SpellCheckAction(String name)
		{
			super(name);
		}

		public void actionPerformed(ActionEvent e)
		{		
			Component source = (Component) e.getSource();			
			// Opens the spell-check menu the same way ColorAction opens the color menu.
			spellCheckMenu.getPopupMenu().show(tBar, source.getX(), source.getY() + 20);
		}
	}
	
	/**
	 * Exit action.
	 */
	class ExitAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public ExitAction(String name)
		{
			super(name);
		}
		
		public void actionPerformed(ActionEvent e){
			// getBodyText needs the literal body tags in the text.
			logger.debug(getText());
			logger.debug(getBodyText());
			// Ends the whole JVM, not just this panel.
			System.exit(0);
		}
	}
	
	/**
	 * ClearAll action.
	 */	
	class ClearAllAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public ClearAllAction(String name)
		{
			super(name);
		}
		
		public void actionPerformed(ActionEvent e){
			// Starts a new document, which also clears the undo history.
			startNewDocument();	
		}
	}	
	
	class CaretAction implements CaretListener
	{
		/**
		 * The order must match the flags array in caretUpdate: index i of actions pairs with flag
		 * i.
		 */
		private JButtonSet[] actions = { boldAction, underlineAction, italicAction, blackAction, redAction, greenAction, blueAction };
		
		public void caretUpdate(CaretEvent e)
		{
			int pos = textPane.getCaretPosition();
			// The caret sits between characters, so the style is read from the character before
			// it. Caret 5 reads element 4, and caret 0 reads element 0.
			pos = (pos > 0)?pos-1:pos;
			// Valid because HTMLDocument extends DefaultStyledDocument.
			DefaultStyledDocument doc = (DefaultStyledDocument)textPane.getDocument();
			AttributeSet attr = doc.getCharacterElement(pos).getAttributes();
			
			boolean[] flags = { StyleConstants.isBold(attr), 
								StyleConstants.isUnderline(attr), 
								StyleConstants.isItalic(attr), 
								(StyleConstants.getForeground(attr) == Color.black),
								(StyleConstants.getForeground(attr) == Color.red),
								(StyleConstants.getForeground(attr) == Color.green),
								(StyleConstants.getForeground(attr) == Color.blue)
							};
			
			for(int i = 0; i < actions.length; i++)
			{
				Vector setButtons = ((JButtonSet)actions[i]).getSynchButtonSet();
				
				// Actions with no registered buttons are skipped.
				if(setButtons.size() != 0)
				{
					// Only the first registered button of each set is set to match the flag.
					AbstractButton button = (AbstractButton)setButtons.firstElement();
					
					if(flags[i])
					{					
						if(!button.isSelected())
						{
							button.setSelected(true);
						}
					}
					else
					{
						if(button.isSelected())
						{
							button.setSelected(false);
						}
					}
				}
			}
		}
		
		private void displayAttributes(int p)
		{			
			DefaultStyledDocument doc = null;
			doc = (DefaultStyledDocument)textPane.getDocument();
			AttributeSet attr = doc.getCharacterElement(p).getAttributes();
				
			String out = (StyleConstants.isUnderline(attr)?" U":"!U");
			out += "|" + (StyleConstants.isBold(attr)?" B":"!B");
			out += "|" + (StyleConstants.isItalic(attr)?" I":"!I");
			out += (StyleConstants.getForeground(attr) == Color.black?"--BLACK--":"");
			out += (StyleConstants.getForeground(attr) == Color.red?"--RED--":"");
			out += (StyleConstants.getForeground(attr) == Color.green?"--GREEN--":"");
		}
	}
	
    /**
     * Adds button tracking to the editor kit's bold toggle; the name passed in replaces the
     * action's NAME.
     */
    class BoldAction extends StyledEditorKit.BoldAction implements JComponentModifier, JButtonSet
    {
		private static final long serialVersionUID = 1L;
		private Vector<AbstractButton> v = new Vector<AbstractButton>();
		
		public BoldAction(String name){putValue(Action.NAME, name);}
		
		public void addJComponent(JComponent c)
		{
			// The component must be an AbstractButton, or the cast throws ClassCastException.
			v.addElement((AbstractButton)c);
			
			// Exactly two buttons trigger registration with the builder, so the set is handed over
			// once; a third button is added to the vector without registering again.
			if(v.size() == 2 && mtbBuilder != null)
			{
				mtbBuilder.addSynchButtonSet(v);
			}
			
			logger.debug("Abstract button added: bold");
		}
		
		/**
		 * Returns the live vector, so later additions show through it.
		 */
		public Vector<AbstractButton> getSynchButtonSet(){ return v;};
    }
	
    /**
     * Same button tracking as BoldAction, for the underline toggle.
     */
    class UnderlineAction extends StyledEditorKit.UnderlineAction implements JComponentModifier, JButtonSet
    {
		private static final long serialVersionUID = 1L;
		private Vector<AbstractButton> v = new Vector<AbstractButton>();
		
		public UnderlineAction(String name){putValue(Action.NAME, name);}

		public void addJComponent(JComponent c)
		{
			v.addElement((AbstractButton)c);
			
			if(v.size() == 2 && mtbBuilder != null)
			{
				mtbBuilder.addSynchButtonSet(v);
			}
			
			logger.debug("Abstract button added: underline");
		}
		
		public Vector<AbstractButton> getSynchButtonSet(){ return v;};
    }	
	
    /**
     * Same button tracking as BoldAction, for the italic toggle.
     */
    class ItalicAction extends StyledEditorKit.ItalicAction implements JComponentModifier, JButtonSet
    {
		private static final long serialVersionUID = 1L;
		private Vector<AbstractButton> v = new Vector<AbstractButton>();
		
		public ItalicAction(String name){putValue(Action.NAME, name);}

		public void addJComponent(JComponent c)
		{
			v.addElement((AbstractButton)c);
			
			if(v.size() == 2 && mtbBuilder != null)
			{
				mtbBuilder.addSynchButtonSet(v);
			}
			
			logger.debug("Abstract button added: italic");
		}
		
		public Vector<AbstractButton> getSynchButtonSet(){ return v;};
    }		

    class BlackAction extends StyledEditorKit.ForegroundAction implements JComponentModifier, JButtonSet
    {
		private static final long serialVersionUID = 1L;
    	private Vector<AbstractButton> v = new Vector<AbstractButton>();
    	
    	/**
    	 * The superclass sets black as the foreground this action applies; the given name then
    	 * replaces the display name.
    	 */
    	public BlackAction(String name){ super("Black", Color.black); putValue(Action.NAME, name);}
    	
    	public void addJComponent(JComponent c)
		{
			v.addElement((AbstractButton)c);
			
			if(v.size() == 2 && mtbBuilder != null)
			{
				mtbBuilder.addSynchButtonSet(v);
			}
			
			logger.debug("Abstract button added: Black");
		}
    	
    	public Vector<AbstractButton> getSynchButtonSet(){ return v;};
    }

    /**
     * Same as BlackAction, but applies red.
     */
    class RedAction extends StyledEditorKit.ForegroundAction implements JComponentModifier, JButtonSet
    {
		private static final long serialVersionUID = 1L;
		private Vector<AbstractButton> v = new Vector<AbstractButton>();
		
		public RedAction(String name){ super("Red", Color.red); putValue(Action.NAME, name);}
		
		public void addJComponent(JComponent c)
		{
			v.addElement((AbstractButton)c);
			
			if(v.size() == 2 && mtbBuilder != null)
			{
				mtbBuilder.addSynchButtonSet(v);
			}
			
			logger.debug("Abstract button added: Red");
		}
		
		public Vector<AbstractButton> getSynchButtonSet(){ return v;};
    }

    /**
     * Same as BlackAction, but applies green.
     */
    class GreenAction extends StyledEditorKit.ForegroundAction implements JComponentModifier, JButtonSet
    {
		private static final long serialVersionUID = 1L;
		private Vector<AbstractButton> v = new Vector<AbstractButton>();
		
		public GreenAction(String name){ super("Green", Color.green); putValue(Action.NAME, name);}
		
		public void addJComponent(JComponent c)
		{
			v.addElement((AbstractButton)c);
			
			if(v.size() == 2 && mtbBuilder != null)
			{
				mtbBuilder.addSynchButtonSet(v);
			}
			
			logger.debug("Abstract button added: Green");
		}
		
		public Vector<AbstractButton> getSynchButtonSet(){ return v;};	
    }

    /**
     * Same as BlackAction, but applies blue.
     */
    class BlueAction extends StyledEditorKit.ForegroundAction implements JComponentModifier, JButtonSet
    {
		private static final long serialVersionUID = 1L;
		private Vector<AbstractButton> v = new Vector<AbstractButton>();
		
		public BlueAction(String name){ super("Blue", Color.blue); putValue(Action.NAME, name);}

		public void addJComponent(JComponent c)
		{
			v.addElement((AbstractButton)c);
			
			if(v.size() == 2 && mtbBuilder != null)
			{
				mtbBuilder.addSynchButtonSet(v);
			}
			
			logger.debug("Abstract button added: Blue");
		}
		
		public Vector<AbstractButton> getSynchButtonSet(){ return v;};
    }
	
    /**
     * Lets CaretAction read every style action's buttons in one uniform way.
     */
    interface JButtonSet
    {
    	public Vector<AbstractButton> getSynchButtonSet();
    }
}
