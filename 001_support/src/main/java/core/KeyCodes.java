/*
 * Maps key names to AWT KeyEvent codes through one shared static Hashtable, filled with "F1" to
 * "F12" when the class loads. setKeyCode adds or replaces entries, and getKeyCode reads them.
 */
package core;

import java.awt.event.KeyEvent;
import java.util.Hashtable;

/*
 * to facilitate getting KeyEvent code for a key string such as "F1", "F6", etc;
 */
public class KeyCodes {
	
	/**
	 * Public and also returned by getCodeTable, so changes made outside this class affect every
	 * lookup.
	 */
	public static Hashtable<String, Integer> codeTable =  buildCodeTable();
	
	private static Hashtable<String, Integer> buildCodeTable(){
		Hashtable<String, Integer> table = new Hashtable<String, Integer>();
		int[] fs = new int[]{KeyEvent.VK_F1, KeyEvent.VK_F2, KeyEvent.VK_F3, KeyEvent.VK_F4,
				KeyEvent.VK_F5, KeyEvent.VK_F6, KeyEvent.VK_F7, KeyEvent.VK_F8, KeyEvent.VK_F9,
				KeyEvent.VK_F10, KeyEvent.VK_F11, KeyEvent.VK_F12};
		//F1 to F12
		for (int i=1; i<=12; i++){
			// For example, i = 6 stores "F6" with fs[5], which is VK_F6.
			table.put("F" + i, new Integer(fs[i-1]));
		}
		return table;
	}
	
	/**
	 * keyString must already be a key in the table; for example, "f1" is not.
	 */
	public static int getKeyCode(String keyString){
		return (codeTable.get(keyString)).intValue();
	}
	
	public static void setKeyCode(String keyString, int code){
		codeTable.put(keyString, new Integer(code));
	}
	
	public static Hashtable<String, Integer> getCodeTable(){
		return codeTable;
	}

}
