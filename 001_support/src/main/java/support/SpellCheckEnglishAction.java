/*
 * A menu or button action that switches one text component to English spell checking. Every
 * instance shares one static checker that is configured when the class loads. Performing the
 * action attaches the component to that checker, detaches it from the French one and forces a full
 * check. The static add, delete and setDictionary methods let other code manage the shared checker
 * without an instance.
 */
package support;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

public class SpellCheckEnglishAction extends MtbAbstractAction {
	private static final long serialVersionUID = 1L;

	private static final String KEY_SPELLCHECKENGLISHDICT = "SpellCheck.English.Dictionary";
	
	private JTextComponent textComponent;
	
	static SpellCheckAYT spellCheckAYT = new SpellCheckAYT("en");
	static {
		// English user interface and parser
		spellCheckAYT.setGUILanguage(10001);
		spellCheckAYT.setLanguageParser(10001);  
		// Two-step lookup: the English dictionary attribute gives a suffix, and setDictionary
		// reads the path from SpellCheck.Dictionary. plus that suffix, e.g. en_US reads
		// SpellCheck.Dictionary.en_US.
		setDictionary((String) SystemDataBean.getAttribute(KEY_SPELLCHECKENGLISHDICT));
	}

	/**
	 * Leaves the text component null. setTextComponent must be called before the action runs,
	 * because actionPerformed dereferences the component.
	 */
	public SpellCheckEnglishAction(String name) { // Public constructor
		super(name);
	}
	public SpellCheckEnglishAction(String name, JTextComponent textComponent) { // Public constructor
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
		// Taking it off the French checker keeps each component checked in only one language.
		SpellCheckFrenchAction.deleteTextComponent(textComponent);
		if (textComponent.getDocument().getLength() > 0) {
			// Replaces the whole text with itself through the clipboard, so the document sees a
			// removal and a re-insertion before the forced check. This overwrites whatever the
			// clipboard held.
			textComponent.selectAll();
			textComponent.cut();
			textComponent.paste();
			textComponent.copy();
		}
		spellCheckAYT.forceCheckAll();	
	}
	protected void finalize() throws Throwable {
		try{
			// Detaches this action's component from the shared checker when the action is
			// collected. The static delete skips absent components, so no warning is printed for
			// them.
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
