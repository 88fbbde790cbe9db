/*
 * Holds one process-wide table of named configuration values, filled from Properties and read by
 * the initializers of the other classes.
 */
package support;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class SystemDataBean  {
    private static Hashtable<String,Object> hashtable = new Hashtable<String,Object>();

    public SystemDataBean() {
        super();
    }

    public static Hashtable<String,Object> getHashtable() {
        return hashtable;
    }

    public static void setHashtable(Hashtable<String,Object> hashtable) {
        SystemDataBean.hashtable = hashtable;
    }

    public static Object getAttribute(String name) {
        return name != null ? hashtable.get(name) : null;
    }

    /**
     * Skips a null name or value and returns null, since Hashtable rejects nulls; otherwise
     * returns the value it replaced.
     */
    public static Object setAttribute(String name, Object value) {
        return name != null && value != null ? hashtable.put(name, value) : null;
    }

    /**
     * Copies every property name, including defaults, with its String value.
     */
    public static boolean importProperties(Properties properties) {
        if(properties == null) return false;

        Enumeration enumeration = properties.propertyNames();
        while(enumeration.hasMoreElements()) {
            String name = (String)enumeration.nextElement();
            setAttribute(name, properties.getProperty(name));
        }
        return true;
    }
}
