/*
 * Combo box filled with LocaleIn items parsed from a delimited list of locale codes, each shown by
 * its display name. The no-argument constructor reads the list from the Locales attribute. It then
 * preselects the entry whose code equals the string form of the current Locale attribute. Both
 * values are read once when the class loads.
 */
package support;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;

import shared.InputUtil;

public class LocalesComboBox extends JComboBox {

	private static final long serialVersionUID = 1L;

	private static final String DELIMITER = " |";
	private static final String KEY_LOCALELIST = "Locales";
	private static final String KEY_LOCALE = "Locale";

	private Vector<LocaleIn> locales = new Vector<LocaleIn>();
	private Vector<String> localeDisplayNames;

	static String LOCALELIST = (String) SystemDataBean
			.getAttribute(KEY_LOCALELIST);
	/**
	 * The Locale's toString form, for example en_US, is used because it is what LocaleIn.getString
	 * returns for matching.
	 */
	static String CURRENTLOCALE = SystemDataBean
			.getAttribute(KEY_LOCALE).toString();

	public LocalesComboBox() {
		this(LOCALELIST, DELIMITER);
		setSelectedItem(CURRENTLOCALE );
	}

	public LocalesComboBox(String string) {
		this(string, DELIMITER);
	}

	public LocalesComboBox(String string, String delimiter) {
		this.localeDisplayNames = InputUtil.parseVector(string, delimiter);
		Enumeration<String> enumeration = localeDisplayNames.elements();
		while (enumeration.hasMoreElements()) {
			LocaleIn locale = new LocaleIn((String) enumeration.nextElement());
			locales.add(locale);
			addItem(locale);
		}
	}

	/**
	 * Matches on the locale code, not the display name; if no item matches, the selection is left
	 * unchanged.
	 */
	public void setSelectedItem(String locale) {
		for (int i = 0; i < this.getItemCount(); i++) {
			if (((LocaleIn) this.getItemAt(i)).getString().equals(locale)) {
				setSelectedIndex(i);
				break;
			}
		}
	}
}
