package support;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.jnlp.BasicService;
import javax.jnlp.FileContents;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

import org.apache.log4j.Logger;

/**
 * Module for managing settings and parameters in the JNLP PersistenceService.
 * 
 * The persistence service requires setting a max allowed file size when
 * creating an entry (independent of the ultimate file size), and managing the
 * fetching of bytes into a Properties object.
 * 
 * This module handles getting and setting the data based at the code base of the
 * application as kept by the BasicService.
 * 
 * The main calls are getMuffin(String) and setMuffin(String, String) based on key-value
 * pairs.  The methods with InputStream and OutputStream parameters are agnostic to 
 * a particular delimiter of key-value pairs.
 */

public class MuffinStore {

  static Logger logger = Logger.getLogger(MuffinStore.class.getName());
  /**
   * These stay null outside a JNLP launch. Every method checks them first and returns null, false
   * or nothing.
   */
  static PersistenceService ps = null;
  static BasicService bs = null;
  static URL baseURL = null;
  /**
   * The maximum size in bytes requested from create() for every muffin.
   */
  static int MAXSIZE = 1024;
  static char SLASH = '/';

  /*
   * Services needed for this module
   */
  static{
      try {
          ps = (PersistenceService)ServiceManager.lookup("javax.jnlp.PersistenceService");
          bs = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
          } 
      catch (UnavailableServiceException e) {
          System.out.println("JNLP: Persistence or Basic service(s) not available");
      }
      // Muffin names resolve against this code base. With a code base ending in "/app/", the name
      // "prefs" becomes ".../app/prefs".
      baseURL = (bs == null) ? null : bs.getCodeBase();
  }

  /**
   * Get the file as a string
   * 
   * @param muffin
   * @return The file as newline-deliminated Strings
   */
  
  public static String getMuffin(String muffin) {
      String muffinString = null;
      if (ps == null || bs == null) {
          System.out.println("JNLP: Persistence or Basic service(s) not available");
          return muffinString;
      }
      try {
              URL muffinLocation = new URL(baseURL, muffin);

              FileContents fc = ps.get(muffinLocation);
              // The buffer is sized to the stored length, narrowed from long to int.
              byte[] muffinBytes = new byte[new Long(fc.getLength()).intValue()];

              InputStream is = fc.getInputStream();
              try {
              int offset = 0;
              int read;
              // The loop ends when read returns -1, or returns 0 once the buffer is full because
              // the requested length is then 0.
              while((read = is.read(muffinBytes, offset, muffinBytes.length - offset)) > 0) {
                  offset += read;
              }
              } finally {
                  is.close();
              }
              
              // The bytes are decoded with the platform default charset.
              muffinString = new String(muffinBytes);
              }
      catch(MalformedURLException me) {
          System.out.println("Cannot form URL for muffin:" + muffin);
          String msg = me.getMessage();
          }
      catch(FileNotFoundException fe) {
          System.out.println("Cannot find file for muffin:" + muffin);
          String msg = fe.getMessage();
      }
      catch(IOException ie) {
          System.out.println("IO Exception in reading muffin:" + muffin);
          String msg = ie.getMessage();
      }
      return muffinString;
  }


  /**
   * Get the file as a Stream (any delimeter valid)
   * 
   * @param muffin
   * @return The file as an InputStream
   */

  public static InputStream getMuffinAsStream(String muffin){
      InputStream muffinStream = null;
      if (ps == null || bs == null) {
          System.out.println("JNLP: Persistence or Basic service(s) not available");
          return muffinStream;
      }
      try {
          URL muffinLocation = new URL(baseURL, muffin);
          FileContents fc = ps.get(muffinLocation);
          // The caller owns this stream and must close it.
          muffinStream = fc.getInputStream();
          }
      catch(MalformedURLException me) {
          System.out.println("Cannot form URL for muffin:" + muffin);
          String msg = me.getMessage();
          }
      catch(FileNotFoundException fe) {
          System.out.println("Cannot find file for muffin:" + muffin);
          String msg = fe.getMessage();
      }
      catch(IOException ie) {
          System.out.println("IO Exception in reading muffin:" + muffin);
          String msg = ie.getMessage();
      }
      return muffinStream;
  }

  /**
   * Return the properties stored in the named muffin
   * 
   * @param muffin
   * @return the properties
   */
  
  public static Properties getMuffinAsProperties(String muffin) {
      InputStream muffinStream = getMuffinAsStream(muffin);
      Properties muffinProps = null;
      try {
          // The Properties object is created before load, so on IOException an empty or partly
          // filled object is returned instead of null.
          muffinProps = new Properties();
          if (muffinStream != null) {
              try {
                  muffinProps.load(muffinStream);
              } finally {
                  muffinStream.close();
              }
          }
      }
      catch(IOException ie) {
          logger.warn("Cannot read properties from:" + muffinStream);
      }
      // Every loaded property is printed to standard output.
      if (muffinProps != null)
          muffinProps.list(System.out);
      return muffinProps;
  }

  /**
   * Put into the persistence service file a properties
   * 
   * @param muffin
   * @param muffinProps
   * @return boolean - success or not
   */
  
  public static boolean setMuffin(String muffin, Properties muffinProps) {
      boolean retval=false;
      if (ps == null || bs == null) {
          System.out.println("JNLP: Persistence or Basic service(s) not available");
          return retval;
      }
      try {
        URL muffinLocation = new URL(baseURL, muffin);
        FileContents muffinContents = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        muffinProps.store(bos,"Muffin properties file");
        // Existence is checked by reading the whole muffin; any read failure counts as absent, and
        // the delete is skipped.
        if (getMuffin(muffin) != null) {
            // need to remove muffin for setting in it
            ps.delete(muffinLocation);
        }
        ps.create(muffinLocation, MAXSIZE);
        muffinContents = ps.get(muffinLocation);

        if (bos.size() > muffinContents.getMaxLength()) {
            muffinContents.setMaxLength(bos.size());
        }
        // true asks for the existing contents to be overwritten.
        OutputStream os = muffinContents.getOutputStream(true);
        try {
        
            bos.writeTo(os);
            os.flush();
        } finally {
            os.close();
        }
        retval = true;
      }
      catch(MalformedURLException me) {
          System.out.println("Cannot form URL for muffin:" + muffin);
          String msg = me.getMessage();
          }
      catch(FileNotFoundException fe) {
          System.out.println("Cannot find file for muffin:" + muffin);
          String msg = fe.getMessage();
      }
      catch(IOException ie) {
          System.out.println("IO Exception in reading muffin:" + muffin);
          String msg = ie.getMessage();
      }
      return retval;
  }


  /**
   * Put into the persistence service file a string
   * 
   * @param muffin
   * @param muffinString
   * @return boolean - success or not
   */
  
  public static boolean setMuffin(String muffin, String muffinString) {
      boolean retval=false;
      if (ps == null || bs == null) {
          System.out.println("JNLP: Persistence or Basic service(s) not available");
          return retval;
      }
      try {
          URL muffinLocation = new URL(baseURL, muffin);
        FileContents muffinContents = null;
        if (getMuffin(muffin) != null) {
            // need to remove muffin for setting in it
            ps.delete(muffinLocation);
        }
        ps.create(muffinLocation, MAXSIZE);
        muffinContents = ps.get(muffinLocation);
        if (muffinString.length() > muffinContents.getMaxLength()) {
            muffinContents.setMaxLength(muffinString.length());
        }

        DataOutputStream dos = 
            new DataOutputStream(muffinContents.getOutputStream(true));
        // writeBytes keeps only the low 8 bits of each char, so only single-byte characters read
        // back unchanged through getMuffin.
        try {
            dos.writeBytes(muffinString);
            dos.flush();
        } finally {
            dos.close();
        }
        retval = true;
      }
      catch(MalformedURLException me) {
          System.out.println("Cannot form URL for muffin:" + muffin);
          String msg = me.getMessage();
          }
      catch(FileNotFoundException fe) {
          System.out.println("Cannot find file for muffin:" + muffin);
          String msg = fe.getMessage();
      }
      catch(IOException ie) {
          System.out.println("IO Exception in reading muffin:" + muffin);
          String msg = ie.getMessage();
      }
      return retval;
  }

  /**
   * List all muffins (files) stored at the baseURL
   */
  
  public static void listMuffins() {
      if (ps == null || bs == null) {
          System.out.println("JNLP: Persistence or Basic service(s) not available");
          return;
      }
      try {
          String [] muffinDirs = ps.getNames(baseURL);
          int [] tags = new int[muffinDirs.length];
          URL [] urls = new URL[muffinDirs.length];
          for(int i=0; i < muffinDirs.length; i++) {
              // Here the URL is built by string concatenation, while getMuffin resolves
              // relatively; the two match only when baseURL ends with '/'.
              urls[i] = new URL(baseURL.toString() + muffinDirs[i]);
              tags[i] = ps.getTag(urls[i]);
              System.out.println(
                      "muffins[" + i + "]: " 
                      + "key/value/tag =" 
                      + muffinDirs[i] + "/" + getMuffin(muffinDirs[i]) + "/" + tags[i]);
          }
         }
      catch(MalformedURLException me) {
      System.out.println("Failed to get muffins at:" + baseURL);
      String msg = me.getMessage();
      }
      catch(IOException ie) {
          System.out.println("IO Exception in reading muffins from:" + baseURL);
          String msg = ie.getMessage();
      }
  }  
  
}
