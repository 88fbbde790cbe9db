/*
 * Extends the RapidSpell as-you-type checker so that text components can be attached and detached
 * one at a time instead of as a whole array. Each operation reads the checker's current array,
 * copies it into a list, edits the list and writes a new array back. An empty set is stored as
 * null, which is also how add, delete and contains detect that nothing is attached. The ID only
 * prefixes the warnings printed to standard output.
 */
package support;

import com.keyoti.rapidSpell.desktop.RapidSpellAsYouType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.JTextComponent;

public class SpellCheckAYT extends RapidSpellAsYouType {
	private String ID;
	public SpellCheckAYT(String id) {
		ID = id;
	}
	public String getID() {
		return ID;
	}
	public void setID(String id) {
		ID = id;
	}
	public synchronized void addTextComponent(JTextComponent textComponent) {
		JTextComponent[] arrayTextComponents = this.getTextComponents();
		if (arrayTextComponents == null) {
			// With nothing attached yet, the single-component setter is used.
			setTextComponent(textComponent);
		}
		else {
			List<JTextComponent> setJTextComponents = new ArrayList<JTextComponent>(Arrays.asList(arrayTextComponents));
			// A duplicate is refused with a warning, so each component appears once in the array.
			if (!setJTextComponents.contains(textComponent)) {
				setJTextComponents.add(textComponent);
				JTextComponent[] textComponents = new JTextComponent[setJTextComponents.size()];
				setJTextComponents.toArray(textComponents);
				setTextComponents(textComponents);
			} else
				System.out.println(ID + ": Add: Warning: text component already on list");
		}
	}
	public synchronized boolean deleteTextComponent(JTextComponent textComponent) {
		JTextComponent[] arrayTextComponents = this.getTextComponents();
		if (arrayTextComponents == null) {
			System.out.println(ID + ": Delete: Warning: spell checker is empty: nothing to delete");
			return false;
		}
		// Convert the array to a list so we can manipulate it.
		List<JTextComponent> setJTextComponents = new ArrayList<JTextComponent>(Arrays.asList(arrayTextComponents));
		// If the object is in the list remove it.
		boolean retValue = setJTextComponents.remove(textComponent);
		if (retValue) {
			// Convert back to an array
			JTextComponent[] textComponents = new JTextComponent[setJTextComponents.size()];
			setJTextComponents.toArray(textComponents);
			// If the array is empty set the array to null
			if (setJTextComponents.size() > 0)
				setTextComponents(textComponents);
			else
				setTextComponents((JTextComponent[]) null);
		} else {
			System.out.println(ID + ": Delete: Warning: text component not on list");
		}
		return retValue;
	}
	public boolean contains(JTextComponent textComponent) {
		JTextComponent[] arrayTextComponents = this.getTextComponents();
		if (arrayTextComponents == null) 
			return false;
		List<JTextComponent> setJTextComponents = new ArrayList<JTextComponent>(Arrays.asList(arrayTextComponents));
		if (setJTextComponents.contains(textComponent)) {
			return true;
		}
		return false;
	}
}
