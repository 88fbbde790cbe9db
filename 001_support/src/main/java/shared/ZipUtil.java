/*
 * Writes single files or whole directory trees into zip archives and extracts archives into a
 * directory. The file-path and File overloads of Zip open the output and delegate to the recursive
 * stream overload. That overload adds each regular file under a prefix built from the URL-encoded
 * names of the directories above it. Unzip recreates directories and files beneath the
 * destination, and getEntryNames lists entry names. Errors are logged and not thrown, and BUFFER
 * is static state shared by every copy loop.
 */
package shared;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Zipping utils.
 */


public class ZipUtil {


  /**
   * Chunk size for every read/write loop; because it is static, setBufferSize on any instance
   * changes it for all callers.
   */
  public static int BUFFER  = 2048;
  public static final String EMPTY = "";
  public static final char SEPARATOR = '/';
  
  static Logger logger = Logger.getLogger(ZipUtil.class);

  public static void Zip(File inFile, String zipFile) {
    FileOutputStream dest = null;
    ZipOutputStream out = null;
    try {

      dest = new FileOutputStream(zipFile);
      out = new ZipOutputStream(new BufferedOutputStream(dest));
      Zip(inFile, out);
      // The streams are closed here on success, and closeQuietly in finally repeats the close on
      // both paths, which also covers the failure path.
      out.flush();
      dest.flush();
      out.close();
      dest.close();
    } catch (Exception e) {
      logger.error("error in Zip:" + e.getMessage());
      logger.error("error in Zip: inFile: " + inFile.toString());
      e.printStackTrace();
    } finally {
      IOUtils.closeQuietly(out);
      IOUtils.closeQuietly(dest);
    }
  }

  public static void Zip(File inFile, File zipFile) {
    FileOutputStream dest = null;
    ZipOutputStream out = null;
    try {
      dest = new FileOutputStream(zipFile);
      out = new ZipOutputStream(new BufferedOutputStream(dest));
      Zip(inFile, out);
      out.flush();
      dest.flush();
      out.close();
      dest.close();
    } catch (Exception e) {
      logger.error("error in Zip:" + e.getMessage());
      logger.error("error in Zip: inFile: " + inFile.toString());
      e.printStackTrace();
    } finally {
      IOUtils.closeQuietly(out);
      IOUtils.closeQuietly(dest);
    }
  }

  public static void Zip(File inFile, ZipOutputStream out) {
    Zip(inFile, out, EMPTY);
  }

  /**
   * A file becomes one entry named prefix plus its encoded name. A directory recurses with the
   * prefix extended by its encoded name and '/'. For example, directory a holding b.txt with an
   * empty prefix yields the entry enc(a)/enc(b.txt), where enc is SystemUtil.urlEncode.
   */
  public static void Zip(File inFile, ZipOutputStream out, String prefix) {
    if (inFile.isFile()) {
      FileInputStream fi = null;
      try {
        byte data[] = new byte[BUFFER];
        fi = new FileInputStream(inFile);
        BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
        ZipEntry entry = new ZipEntry(prefix + SystemUtil.urlEncode(inFile.getName()));
        out.putNextEntry(entry);
        int count;
        while ((count = origin.read(data, 0, BUFFER)) != -1) {
          out.write(data, 0, count);
        }
        origin.close();
      } catch (Exception e) {
        logger.error("error in Zip:" + e.getMessage());
        logger.error("error in Zip: inFile: " + inFile.toString());
        e.printStackTrace();
      } finally {
        IOUtils.closeQuietly(fi);
      }
    } else {
      // Directories get no entry of their own, so an empty directory leaves nothing in the
      // archive.
      String newPrefix = prefix + SystemUtil.urlEncode(inFile.getName()) + SEPARATOR;

      File[] files = inFile.listFiles();

      for (int i = 0; i < files.length; i++) {
        Zip(files[i], out, newPrefix);
      }

    }

  }

  public static void Unzip(File inFile, String dest) {
    Unzip(inFile, new File(dest));
  }

  public static void Unzip(File inFile, File dest) {
    BufferedOutputStream dest2 = null;

    BufferedInputStream is = null;

    ZipFile zipfile = null;

    try {

      ZipEntry entry;

      zipfile = new ZipFile(inFile);

      Enumeration e = zipfile.entries();

      // The trailing separator makes the prefix check reject sibling paths such as /x/destother
      // when dest is /x/dest.
      String destPath = dest.getCanonicalPath() + File.separator;

      while (e.hasMoreElements()) {

        entry = (ZipEntry) e.nextElement();

        is = new BufferedInputStream(zipfile.getInputStream(entry));

        int count;

        byte data[] = new byte[BUFFER];

        // Entry names resolve relative to dest, and getCanonicalPath collapses any .. segments
        // before the check below.
        File localFile = new File(dest, entry.getName());

        // skip entries that would be written outside the target directory
        if (!localFile.getCanonicalPath().startsWith(destPath)) {

          is.close();

          continue;

        }

        if (entry.isDirectory()) {

          localFile.mkdirs();

          is.close();

          continue;

        }

        // Parent directories are created here because a file entry may come before its directory
        // entry, or have none.
        File parent = localFile.getParentFile();

        if (parent != null) {

          parent.mkdirs();

        }

        FileOutputStream fos = new FileOutputStream(localFile);

        dest2 = new BufferedOutputStream(fos, BUFFER);

        while ((count = is.read(data, 0, BUFFER)) != -1) {

          dest2.write(data, 0, count);

        }

        dest2.flush();

        // Each entry's streams are closed before the next one is opened; the finally block handles
        // only those left open when an exception interrupts the loop.
        dest2.close();

        is.close();

      }

    } catch (Exception e) {
      logger.error("error in Unzip:" + e.getMessage());
      logger.error("error in Unzip: inFile: " + inFile.toString());
      e.printStackTrace();
    } finally {
      IOUtils.closeQuietly(dest2);
      IOUtils.closeQuietly(is);
      IOUtils.closeQuietly(zipfile);
    }

  }

  public int getBufferSize() {
    return BUFFER;
  }

  public void setBufferSize(int size) {
    BUFFER = size;

  }

  /**
   * This methods returns an array with all files of given zip file
   *
   * @param zipFile
   * @return an array containing all files in given zip file
   */
  public static String[] getEntryNames(File zipFile) {
    // Names come back in the archive's entry order, directory entries included; on any error the
    // names gathered so far are returned, possibly as an empty array.
    Vector result = new Vector();
    try {
      ZipFile zip = new ZipFile(zipFile);
      Enumeration entries = zip.entries();
      while (entries.hasMoreElements()) {
        ZipEntry tmp = (ZipEntry) entries.nextElement();
        result.add(tmp.getName());
      }
      zip.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return (String[]) result.toArray(new String[result.size()]);
  }

}
