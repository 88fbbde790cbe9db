package shared;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * SystemUtil class holds various utility methods, many of which are 
 * helper methods for reading and writing files. Filenames and paths 
 * are recognized by their default character and there are methods to
 * read the same file with different protocols.
 * <p>
 * THE generic helper/utility class.
 *
 */
public class SystemUtil {
/*-------------------------------------------------------------------------------*/
/* Internal constants */
/*-------------------------------------------------------------------------------*/	

	/** empty string */
	public static final String EMPTY = "";

	/** url encoding/decoding format */
	public static final String UTF8 = "UTF-8";
	
	/** file separator in relative filenames */
	public static final char SEPARATOR = '/';
	
	/** logging instance */
	static Logger logger = Logger.getLogger(SystemUtil.class);

/*-------------------------------------------------------------------------------*/
/* Methods */
/*-------------------------------------------------------------------------------*/

  /**
	  * getFileURL returns the file URL given the filename. The filename is resolved
	  * as a resource relative to the SystemUtil class on the classpath.
	  * @param fileName absolute or the unqualified filename
	  * @return URL object for the filename
	  */
	 public static URL getFileURL(String fileName) {

		 //getResource(): a leading slash resolves from the classpath root,
		 //otherwise relative to the package of this class
		 URL fileURL	= null;
		
		 //check filename first
		 if (fileName == null || fileName.equals(EMPTY)) {
			// A null or empty name is logged and gives null rather than an exception.
			logger.error("filename:" + fileName);				
			return null;
		 }
		 
		 //class the resource is resolved against
		 Class callingCls = SystemUtil.class;
		 //get filename absolute path relative to the above class
		 fileURL	= callingCls.getResource(fileName);
		 
		 // Class.getResource: "conf/a.properties" is looked up as shared/conf/a.properties,
		 // "/conf/a.properties" as conf/a.properties; null if not found.
		 if (fileURL == null) {
			logger.error("fileURL:" + fileURL);				
			return null;
		} 
		 
		//return URL
		 return fileURL;
	 }

	 /**
	  * getFile returns the file given the filename. The filename is resolved
	  * the same way as in getFileURL().
	  * @param fileName absolute or the unqualified filename
	  * @return File object for the filename specified with full path
	  */
	 public static File getFile(String fileName) {

		 //get file URL first
		 URL url = getFileURL(fileName);
		 // Null from getFileURL is passed on, so callers must check for null.
		 if (url == null) {
			 return null;
		 }
		 
		 //hex-decode the file path (like %20 for space) 
		 String fullPath = urlDecode(url.getFile().replace("+", "%2B"));
		 
		 //open file given the full path name
		 return new File(fullPath);
		 
	 }
	 
	 /**
	  * getFileAsStream returns an InputStream object for the
	  * filename specified.
	  * <p>The same directory search algorithm is employed as in
	  * the getFile() implementation.
	  * @param fileName absolute or the unqualified filename
	  * @return InputStream object or null it cannot be opened
	  */
	 public static InputStream getFileAsStream(String fileName) {

		 //get file URL first
		 URL url = getFileURL(fileName);
		 // Null on any failure. On success the caller owns the stream and must close it.
		 InputStream stream = null;
		 		 
		 //open the stream
		 if (url == null )
			 logger.error("Cannot open input stream: fileURL is null: filename is:" + fileName);
		 else{
			 try {
				 stream = url.openStream();
			} catch (IOException e) {
				logger.error("openstream exception:" + e);
			}
		 }
		 
		 //got the stream!
		 return stream;
		 
	 }
	 
	 /**
	  * Method readPropertiesFile reads the properties file given the absolute file
	  * name. A new Properties object is created and returned with contents read in. Returns
	  * null if the file is not found or loading the properties fails.
	  * @param filename file name for the properties file to read
	  * @return Properties object read from the file
	  */
	 public static Properties readPropertiesFile(String fileName){

		Properties properties	= null;
		FileInputStream in	= null;
		
		//read the file as given in the name
		try {
			// A missing file gives a logged warning and a null result.
			in	= new FileInputStream(fileName);
			properties	= readPropertiesFile(in);
		} catch (FileNotFoundException e) {
			logger.warn("File not found: " + fileName);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.warn("Cannot close: " + fileName);
				}
			}
		}
		return properties;
	 }


	  /**
	   * Reads properties from a stream the caller already opened. A null stream gives null. The
	   * stream is not closed here.
	   */
	  public static Properties readPropertiesFile(InputStream inputStream){

		Properties properties	= null;
			
		//check the stream given
		if (inputStream == null){
			return properties;
		}
		
		//load in the properties objects from the stream
		try {
			properties	= new Properties();
			properties.load(inputStream);
		} catch (IOException e) {
			logger.warn("Cannot read properties from:" + inputStream);
			// Properties read before the failure are dropped, so a partly read file gives null and
			// not a partial set.
			properties	= null;
		}
		
		//We're done!
		return properties;
		
	 }

	  /**
		 * Method savePropertiesFile saves the properties file given the absolute file
		 * name. A new file is created or the existing one is overwritten
		 * @param filename file name for the properties file to write to
		 * @param Properties object to store
		 * @return boolean true on success, false on potential I/O problems
		 */
		public static boolean savePropertiesFile(String filename, Properties properties) {
			// Null comments makes Properties.store write no comment line; it still writes its date
			// line.
			return savePropertiesFile (filename, properties, null);
		}

		/**
		 * Method savePropertiesFile saves the properties file given the absolute file
		 * name and optional comments. A new file is created or the existing one is overwritten
		 * @param filename file name for the properties file to write to
		 * @param Properties object to store
		 * @param String comments to add to properties file
		 * @return boolean true on success, false on potential I/O problems
		 */
		public static boolean savePropertiesFile(String filename, Properties properties, String comments) {

			boolean success = false;
		
			//get a file handle
			File file = new File(filename);
		
			//make sure the dir exists
			if(!file.exists())  {
			// getParentFile is null for a bare name, which is then written to the working
			// directory. If the directories cannot be made, the store below fails with
			// FileNotFoundException.
			File parentFile = file.getParentFile();
			if (parentFile != null && !parentFile.exists())
				parentFile.mkdirs();
			}
			
			//store the file
			FileOutputStream out = null;
			try {
				// An existing file is overwritten, not appended to.
				out = new FileOutputStream(file);
				properties.store(out, comments);
				out.close();
				success = true;
			} catch (FileNotFoundException e) {
				// FileNotFoundException extends IOException, so it must be caught first or the
				// code does not compile.
				logger.error("File not found:" + filename + " : " + e.getMessage());
			} catch (IOException e) {
				logger.error("Cannot write to:" + filename + " : " + e.getMessage());
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						logger.error("Cannot close:" + filename + " : " + e.getMessage());
					}
				}
			}
		
			//return success :)
			return success;
			
		}

	  /**
	  * Method getProperties constructs a Properties object from the ResourceBundle.
	  * It just copies over the property keys and property values
	  * @param ResourceBundle bundle propertybundle object to convert into properties object
	  * @return Properties object return converted object
	  */
	public static Properties getProperties(ResourceBundle bundle) {

		Properties properties	= null;
		
		//do we have something passed in
		if (bundle != null) {
				
			//create the properties object
			properties = new Properties();
	
			//get list of keys from bundle
			Enumeration list = bundle.getKeys(); 
		
			//get all property keys from bundle while we can and set those in the target properties object.
			//note that we are relying that the element type is string, even though the enum returned
			//handles any type of object.
			while( list.hasMoreElements() ) {
				// getKeys also lists keys from parent bundles, and getString resolves them through
				// the same chain.
				String key = (String) list.nextElement();
				properties.setProperty(key, bundle.getString(key));	
			}

		}
		// Null only when no bundle was given; a bundle with no keys gives an empty Properties.
		return properties;
	}

/**
* Method readBundle reads the resource bundle handle for default locale given the base name. 
* It merely wraps the built in method with checking for the exceptions and printing them out.
* @param baseName bundle base name as in the case of properties file prefix: baseName_locale.properties
* @return ResourceBundle object or null if not found
*/
public static ResourceBundle readBundle(String baseName) {
	// Uses the JVM default locale at the time of the call.
	return readBundle(baseName,  Locale.getDefault());
}

/**
* Method readBundle reads the ResourceBundle object for given locale given the base name. 
* It merely wraps the built in method with checking for the exceptions and printing them out.
* @param baseName bundle base name as in the case of properties file prefix: baseName_locale.properties
* @param locale the defined Locale object 
* @return ResourceBundle object or null if not found
*/
public static ResourceBundle readBundle(String baseName, Locale locale) {

	ResourceBundle list = null;
	
	//read the bundle
	try {
		list =  ResourceBundle.getBundle(baseName, locale);
	} catch (MissingResourceException mre) {
		System.out.println("Missing resource file: " + baseName);
		// A missing bundle gives null; callers must check for it.
		return null;
	}
	
	//done!
	return list;
	
}

/**
* Method saveBundleInto iterates through all the properties of the bundle and sets them
* in the target object e.g. HttpSession.
* The call assumes existence of setAttribute(String, Object) on the target object.
* @param bundle ResourceBundle to save (properties to save)
* @param targetObj object to save bundle into
* @return boolean true if bundle and target object are given
*/
public static boolean saveBundleInto(ResourceBundle bundle, Object targetObj) {
	
	boolean success = false;

	//do we have something passed in?
	if (bundle == null || targetObj == null) {
		// False only when either argument is null.
		return success;
	} 
		
	//get list of keys from bundle
	Enumeration list = bundle.getKeys(); 
		
	//get all property keys from bundle while we can and set those in the target object.
	//note that we are relying that the element type is string, even though the enum returned
	//handles any type of object.
	while( list.hasMoreElements() ) {
			
		//get next property name
		String propertyName = (String) list.nextElement();
				
		//now with reflection invoke setAttribute(String, Object) on the target obj.
		try {
			// The method is looked up by reflection for each key. A failure is printed and the
			// loop moves on to the next key.
			Class plst[] = new Class [2];
			plst[0] = Class.forName("java.lang.String");plst[1] = Class.forName("java.lang.Object"); 
			targetObj.getClass().getMethod("setAttribute",plst).invoke(targetObj,propertyName, bundle.getString(propertyName));
		} catch (NoSuchMethodException e) {
			System.out.println("No such method: " + e.getMessage());
		} catch (SecurityException e) {
			System.out.println("Security xception: " + e.getMessage());
		} catch (Exception e) {
			System.out.println("General exception: " + e.getMessage());
		}
	}

	//done
	success = true;
	// True once both arguments are present, even if every setAttribute call failed.
	return success;
	
}


	 
/**
 * urlEncode takes a String as input (i.e. a filename) that could possibly 
 * contain characters that would not make a readable URL and URL-encodes it.
 * The coded String is then returned as a String object
 * using the "<code>UTF-8</code>" charset.
 * <p>Public method available.
 * @param String string representing url address of instance
 * @return String with encoded chars
 */
public static String urlEncode(String str) {
	return urlEncode(str, UTF8);
}   	

/**
 * urlEncode takes a String as input (i.e. a filename) that could possibly 
 * contain characters that would not make a readable URL and URL-encodes it.
 * The coded String is then returned as a String object
 * using the charset "<code>encoding</code>".
 * <p>Public method available.
 * @param String string representing url address of instance
 * @param String encoding of passed in url address
 * @return String with encoded chars
 */
public static String urlEncode(String str, String encoding) {
	// Null is returned for a null string, a null encoding or an unsupported encoding.
	String encodedString	= null;
	//sanity check
	if (encoding != null) {
		//encode the String
		try {
			if (str != null) {
				// URLEncoder applies form encoding: "a b/c" becomes "a+b%2Fc", so a space turns
				// into '+' and '/' is escaped too.
				encodedString = URLEncoder.encode(str, encoding);
			}
		} catch (UnsupportedEncodingException e) {
			logger.error("URL encoding/decoding exception: " + e);				
		}
	} else {
		logger.error("Encoding specified is null");				
	}
	return encodedString;
}
	
/**
 * urlDecode takes a String as input (i.e. a filename) and decodes it
 * from its URL encoded form using the "<code>UTF-8</code>" charset.
 * <p>Public method available.
 * @param   String string representing url address of instance
 * @return  String decoded string
 */
public static String urlDecode(String str) {
	return urlDecode(str, UTF8);
}   	

/**
 * urlDecode takes a String as input (i.e. a filename) and decodes it
 * from its URL encoded form using the charset "<code>encoding</code>".
 * <p>Public method available.
 * @param   String string representing url address of instance
 * @param   String encoding of passed in url address
 * @return   String decoded string
 */
public static String urlDecode(String str, String encoding) {
	String decodedString	= null;
	//sanity check
	if (encoding != null) {
		//decode the String
		try {
			//return decoded String
			if (str == null) {
				decodedString	= null;
			} else {
				// '+' and "%20" both decode to a space. A malformed % escape throws
				// IllegalArgumentException, which is not caught here.
				decodedString =  URLDecoder.decode(str, encoding);
			}
			
		} catch (UnsupportedEncodingException e) {
			logger.error("URL encoding/decoding exception: " + e);				
		}
	} else {
		logger.error("Encoding specified is null");				
	}
	return decodedString;
}

/**
 * urlEncodePath takes a String as input (i.e. a path) and URL-encodes each
 * segment separated by '/', keeping the separators.
 * The coded String is then returned as a String object
 * using the "<code>UTF-8</code>" charset.
 * <p>Public method available.
 * @param String string representing path  portion of a url address
 * @return   String encoded string
 */
public static String urlEncodePath(String s) {
    return urlEncodePath(s, UTF8);
}

/**
 * urlEncodePath takes a String as input (i.e. a path) and URL-encodes each
 * segment separated by '/', keeping the separators.
 * The coded String is then returned as a String object
 * using the charset "<code>encoding</code>".
 * <p>Public method available.
 * @param String string representing path  portion of a url address
 * @param String encoding
 * @return   String encoded string
 */
public static String urlEncodePath(String s, String enc) {

    // Find first "/"
    int start = s.indexOf('/');
    // Each segment is encoded on its own and the slashes are kept: "dir one/file+2.txt" gives
    // "dir+one/file%2B2.txt". Leading, trailing and doubled slashes are kept as they are. A null
    // path throws NullPointerException.
    StringBuffer buf = new StringBuffer();
    try {
	// Loop encoding each segment separated by '/'
	while (start != -1) {
	    buf.append(URLEncoder.encode(s.substring(0, start), enc));
	    buf.append('/');
	    s = s.substring(start + 1);
	    start = s.indexOf('/');
	}
	// append last fragment
	buf.append(URLEncoder.encode(s, enc));
    } catch (UnsupportedEncodingException e) {
	// On an unsupported encoding, the segments encoded so far are returned.
	logger.error("URL encoding/decoding exception: " + e);
    }
    return buf.toString();
}

/**
 * timeFormat converts a long millisecond data type to hh:mm:ss string
 * @param time - long milli second timestamp
 * @return formatted time string
 */
public static String timeFormat(long time) {

	// Two digits at least and at most, so 3723000 ms gives "01:02:03". Hours above 99 lose their
	// leading digits, so 100 hours prints as "00".
	NumberFormat nf = NumberFormat.getInstance();
	nf.setMinimumIntegerDigits(2);
	nf.setMaximumIntegerDigits(2);
		
	//get seconds
	long seconds	= time / 1000;
	//get the minutes
	long minutes = seconds / 60;
	//get modulo seconds 
	seconds	= seconds % 60;
	//get hours
	long hours	= minutes / 60;
	//remaining minutes
	minutes	= minutes % 60;
	
	//format
	return nf.format(hours) + ":" + nf.format(minutes) + ":" + nf.format(seconds) ;
	
}


 
}
