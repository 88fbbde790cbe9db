package shared;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML text utilities.
 */
public class HTMLLinkExtractor {

	/*-------------------------------------------------------------------------------*/
	/* Internal constants */
	/*-------------------------------------------------------------------------------*/

	/** an ampersand that does not start an entity such as &amp; &lt; &#38; &#x26; */
	private static final Pattern BAREAMPERSAND =
		Pattern.compile("&(?!(?:[A-Za-z][A-Za-z0-9]*|#[0-9]+|#[xX][0-9A-Fa-f]+);)");

	private static final String AMP = "&amp;";

	/*-------------------------------------------------------------------------------*/
	/* Methods */
	/*-------------------------------------------------------------------------------*/

	/**
	 * Method replaceAmpersands replaces every bare ampersand with "&amp;" so the
	 * text can be parsed as XML; entities already in the text are kept.
	 * 
	 * @param text String text, may be null
	 * @return String text with bare ampersands replaced, or null for null
	 */
	public static String replaceAmpersands(String text) {
		if (text == null) {
			return null;
		}
		return BAREAMPERSAND.matcher(text).replaceAll(Matcher.quoteReplacement(AMP));
	}

}
