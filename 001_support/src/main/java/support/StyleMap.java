/*
 * Gives each chat user name a display style taken round-robin from a configured set, and hands out
 * alternating row styles. The style list, row styles and name width are read once when the class
 * loads, so SystemDataBean must be filled before this class is first used.
 */
package support;

import java.util.Enumeration;
import java.util.Hashtable;

public class StyleMap extends Hashtable<String,String> {
    private static final long serialVersionUID = 1l;

    private static final String KEY_USERSTYLEPREFIX = "Chat.Style.User";
    private static final String KEY_ROW0STYLE       = "Chat.Style.Row0";
    private static final String KEY_ROW1STYLE       = "Chat.Style.Row1";
    private static final String KEY_STYLECOUNT      = "Chat.Style.Count";
    private static final String KEY_NAMEWIDTH       = "Chat.Name.Width";

    /**
     * Integer.parseInt throws on a missing or non-numeric count, which fails class initialization.
     */
    private static final int styleCount = Integer.parseInt((String)SystemDataBean.getAttribute(KEY_STYLECOUNT));

    private static String[] styles = new String[styleCount];

    static {
        for(int i = 0; i < styleCount; i++) {
            styles[i] = (String)SystemDataBean.getAttribute(KEY_USERSTYLEPREFIX + i);
        }
    }

    private static final String   ROW0STYLE = (String)SystemDataBean.getAttribute(KEY_ROW0STYLE);
    private static final String   ROW1STYLE = (String)SystemDataBean.getAttribute(KEY_ROW1STYLE);
    private static final String[] ROWSTYLES = { ROW0STYLE, ROW1STYLE };
    private static final int      NAMEWIDTH = Integer.parseInt((String)SystemDataBean.getAttribute(KEY_NAMEWIDTH));

    /**
     * Next style slot to hand out; it must start within 0 to styleCount - 1.
     */
    private int index;
    private int rowIndex;

    public StyleMap(int index) {
        super();
        this.rowIndex = 0;
        this.index = index;
    }

    public StyleMap() {
        this(0);
    }

    /**
     * Gives the name the current slot's style and advances cyclically: with three styles starting
     * at 0, names added in turn get styles 0, 1, 2, 0. Re-adding a name overwrites its style and
     * still advances the slot.
     */
    public void add(String name) {
        put(name, styles[index]);
        index = (index + 1) % styles.length;
    }

    public void remove(String name) {
        super.remove(name);
    }

    public String get(String name) {
        return (String)super.get(name);
    }

    public static int getNameWidth() {
        return NAMEWIDTH;
    }

    public static int getStyleCount() {
        return styleCount;
    }

    /**
     * Alternates between the two row styles on each call, starting with row 0.
     */
    public String getRowStyle() {
        String rowStyle = ROWSTYLES[rowIndex];
        rowIndex = 1 - rowIndex;
        return rowStyle;
    }

    /**
     * Joins the names with "|" in the table's enumeration order, which Hashtable does not define.
     */
    public String toString() {
        String styleString = "";
        Enumeration enumeration = keys();
        while(enumeration.hasMoreElements()) {
            if(styleString.equals("")) styleString = (String)enumeration.nextElement();
            else styleString += "|" + (String)enumeration.nextElement();
        }
        return styleString;
    }
}
