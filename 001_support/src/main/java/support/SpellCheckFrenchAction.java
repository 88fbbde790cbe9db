/*
 * Mirrors the English action for Canadian French. It has a static checker shared by every
 * instance, an action that moves a text component onto it from the English checker and forces a
 * full check, and static helpers for the shared checker.
 */
package support;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

public class SpellCheckFrenchAction extends MtbAbstractAction {
	private static final long serialVersionUID = 1L;
	
	private JTextComponent textComponent;
	
	static SpellCheckAYT spellCheckAYT = new SpellCheckAYT("fr");
	static {
		// Canadian French user interface and parser
		spellCheckAYT.setGUILanguage(10002);
		spellCheckAYT.setLanguageParser(10002);  
		// Reads the dictionary path from SpellCheck.Dictionary.fr_CA. setDictionary can later
		// point the shared checker at another suffix.
		setDictionary("fr_CA"); // set to French by default
	}

	public SpellCheckFrenchAction(String name) { // Public constructor
		super(name);
	}
	/**
	 * The single-argument form leaves the component null, and it must be set before
	 * actionPerformed runs.
	 */
	public SpellCheckFrenchAction(String name, JTextComponent textComponent) { // Public constructor
		super(name);
		this.textComponent = textComponent;
	}
	public JTextComponent getTextComponent() {
		return textComponent;
	}
	public void setTextComponent(JTextComponent textComponent) {
		this.textComponent = textComponent;
	}
	public void actionPerformed(ActionEvent e) {
		spellCheckAYT.addTextComponent(textComponent);
		// Taking it off the English checker keeps one language per component.
		SpellCheckEnglishAction.deleteTextComponent(textComponent);
		if (textComponent.getDocument().getLength() > 0) {
			// Cut and paste put the same text back as a fresh edit before the forced check, and
			// they replace the clipboard contents.
			textComponent.selectAll();
			textComponent.cut();
			textComponent.paste();
			textComponent.copy();
		}
		spellCheckAYT.forceCheckAll();	
	}
	protected void finalize() throws Throwable {
		try{
			// Runs when the action is collected. The static delete checks membership first, so an
			// unattached component produces no warning.
			deleteTextComponent(textComponent);
		} finally {
			super.finalize();
		} 
	}
	static public void addTextComponent(JTextComponent textComponent) {
		spellCheckAYT.addTextComponent(textComponent);
	}
	static public void deleteTextComponent(JTextComponent textComponent) {
		if (spellCheckAYT.contains(textComponent))
			spellCheckAYT.deleteTextComponent(textComponent);
	}
	static public void setDictionary(String rb) {
		String dictionary = (String) SystemDataBean.getAttribute("SpellCheck.Dictionary." + rb);
		spellCheckAYT.setDictFilePath(dictionary);
	}
}
