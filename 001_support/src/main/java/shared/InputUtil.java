/*
 * Splits a delimited string into a Vector, a String array or an int array. The one-argument forms
 * use "|" as the default delimiter.
 */
package shared;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

public class InputUtil {

	static Logger logger = Logger.getLogger(InputUtil.class);
	private static String DELIMITER = "|";


	public static Vector<String> parseVector(String itemList) {
		return parseVector(itemList, DELIMITER);
	}

	public static Vector<String> parseVector(String itemList, String delimiter) {
		// Logs and returns null rather than an empty Vector.
		if(itemList == null || delimiter == null) {
			logger.error("null itemList or delimiter");
			return null;
		}
		Vector<String> v = new Vector<String>();
		// StringTokenizer treats each character of delimiter as a separator and skips empty
		// tokens, so "a||b" gives [a, b].
		StringTokenizer st = new StringTokenizer(itemList, delimiter);
		while(st.hasMoreTokens()) {
			v.addElement(st.nextToken());
		}
		return v;
	}

	public static String[] parseStringArray(String itemList) {
		return parseStringArray(itemList, DELIMITER);
	}

	public static String[] parseStringArray(String itemList, String delimiter) {
		Vector<String> v = InputUtil.parseVector(itemList,delimiter);
		String[] s = new String[v.size()];
		for(int i=0; i<s.length; i++) s[i] = v.elementAt(i);
		return s;
	}

	public static int[] parseIntArray(String itemList) {
		return parseIntArray(itemList, DELIMITER);
	}

	public static int[] parseIntArray(String itemList, String delimiter) {
		Vector<String> v = InputUtil.parseVector(itemList,delimiter);
		int[] s = new int[v.size()];
		// Each token is trimmed before parsing, so "1| 2 |3" gives {1,2,3}. A token that is not a
		// number throws NumberFormatException.
		for(int i=0; i<s.length; i++) s[i] = Integer.parseInt(((String)v.elementAt(i)).trim());
		return s;
	}



}
