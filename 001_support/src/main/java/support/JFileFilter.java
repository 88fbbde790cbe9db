package support;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter by file name extension. Directories are always accepted,
 * so the user can browse into them.
 */
public class JFileFilter extends FileFilter {
  private Vector<String> types = new Vector<String>();
  private String description;

  /**
   * Adds an accepted extension, with its leading dot, such as ".wav".
   */
  public void addType(String type) {
    types.addElement(type.toLowerCase());
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Accepts directories and files whose names end, ignoring case, with one of the types.
   */
  public boolean accept(File f) {
    if (f.isDirectory()) {
      return true;
    }
    String name = f.getName().toLowerCase();
    for (int i = 0; i < types.size(); i++) {
      if (name.endsWith(types.elementAt(i))) {
        return true;
      }
    }
    return false;
  }
}
