/*
 * Wraps a Locale parsed from a code such as en_US so it can be used as a combo-box item. toString
 * returns the display name shown in the list, and getString returns the code used for matching.
 */
package support;

import java.util.Locale;

public class LocaleIn {

	private Locale locale;
	private char UNDERSCORE = '_';

	// constructor for a code (or getString string) (and not description string)
	public LocaleIn(String string) {
		super();
		if (string == null) {
			setLocale(Locale.getDefault());
		} else {
			int underscoreIndex = string.indexOf(UNDERSCORE);
			// Falls back to the default locale when there is no underscore (-1) or it sits at
			// index 0 or 1; for en_US, index 2 gives language en and country US.
			if (underscoreIndex < 2) {
				setLocale(Locale.getDefault());
			} else {
				String language = string.substring(0, underscoreIndex);
				String country = string.substring(underscoreIndex + 1);
				setLocale(new Locale(language, country));
			}
		}
	}

	public String toString() {
		return this.locale.getDisplayName();
	}

	public String getString() {
		return this.locale.toString();
	}
	public Locale getLocale(){
		return this.locale;
		}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
