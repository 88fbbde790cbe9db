// Replacement for Keyoti's com.keyoti.rapidSpell.desktop.RapidSpellAsYouType, written from the
// console's calls. The checking is done by Lucene's Hunspell with a hunspell dictionary.
package com.keyoti.rapidSpell.desktop;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

import org.apache.lucene.analysis.hunspell.Dictionary;
import org.apache.lucene.analysis.hunspell.Hunspell;
import org.apache.lucene.store.ByteBuffersDirectory;

/**
 * Checks the text of its components as it is typed and marks each misspelt word with a red wavy
 * underline highlight; the documents themselves are never changed. Language codes: 10001 English,
 * 10002 French. Skips URLs, e-mail addresses, words with digits and all-caps words; in French an
 * elided article or pronoun (l', qu', d', ...) is split off before checking.
 */
public class RapidSpellAsYouType {

  private static final Logger LOG = Logger.getLogger(RapidSpellAsYouType.class.getName());
  private static final int FRENCH = 10002;
  /** Debian's hunspell dictionaries, used when the given path has none. */
  private static final String HUNSPELL_DIR = "/usr/share/hunspell/";
  private static final Pattern CHUNK = Pattern.compile("\\S+");
  private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+(?:['\u2019][\\p{L}\\p{N}]+)*");
  private static final List<String> ELISIONS = Arrays.asList(
      "l", "d", "j", "m", "n", "s", "t", "c", "qu", "jusqu", "lorsqu", "puisqu", "quoiqu");
  private static final Highlighter.HighlightPainter PAINTER = new WavyUnderline();

  private JTextComponent[] components;
  private final Map<JTextComponent, Watcher> watchers = new IdentityHashMap<JTextComponent, Watcher>();
  private int parserLanguage = 10001;
  private FutureTask<Hunspell> speller;

  public RapidSpellAsYouType() {
  }

  /** The checked components, null when there are none. */
  public JTextComponent[] getTextComponents() {
    return components == null ? null : components.clone();
  }

  public void setTextComponent(JTextComponent c) {
    setTextComponents(new JTextComponent[] { c });
  }

  /** Replaces the checked components (null or empty: none), detaching those left out. */
  public void setTextComponents(JTextComponent[] cs) {
    List<JTextComponent> next = cs == null ? new ArrayList<JTextComponent>() : Arrays.asList(cs);
    for (JTextComponent old : new ArrayList<JTextComponent>(watchers.keySet())) {
      if (!next.contains(old)) {
        watchers.remove(old).detach();
      }
    }
    for (JTextComponent c : next) {
      if (!watchers.containsKey(c)) {
        Watcher w = new Watcher(c);
        watchers.put(c, w);
        w.schedule();
      }
    }
    components = next.isEmpty() ? null : next.toArray(new JTextComponent[0]);
  }

  /** The replacement has no menu of its own, so there is no interface text to translate. */
  public void setGUILanguage(int lang) {
  }

  /** 10002 splits French elisions and picks the French default dictionary; else English. */
  public void setLanguageParser(int lang) {
    parserLanguage = lang;
  }

  /**
   * Starts loading the hunspell dictionary at path (a base name, or the .dic or .aff file, with
   * the other beside it) in the background. A null or missing path falls back to the default
   * dictionary of the parser language. Never throws.
   */
  public synchronized void setDictFilePath(String path) {
    String base = path == null ? null : path.replaceFirst("\\.(dic|aff)$", "");
    if (base == null || !new File(base + ".aff").isFile() || !new File(base + ".dic").isFile()) {
      String fallback = HUNSPELL_DIR + (parserLanguage == FRENCH ? "fr" : "en_US");
      LOG.warning("No hunspell dictionary at " + path + ", using " + fallback);
      base = fallback;
    }
    load(base);
  }

  /** Clears and recomputes the highlights of every component now (waits for the dictionary). */
  public void forceCheckAll() {
    speller();
    for (Watcher w : new ArrayList<Watcher>(watchers.values())) {
      w.check(true);
    }
  }

  private synchronized FutureTask<Hunspell> speller() {
    if (speller == null) {
      setDictFilePath(null);
    }
    return speller;
  }

  private void load(final String base) {
    speller = new FutureTask<Hunspell>(() -> {
      try (InputStream aff = Files.newInputStream(Paths.get(base + ".aff"));
           InputStream dic = Files.newInputStream(Paths.get(base + ".dic"))) {
        return new Hunspell(new Dictionary(new ByteBuffersDirectory(), "hunspell", aff, dic));
      } catch (Exception e) {
        LOG.log(Level.WARNING, "Spell checking off: cannot load " + base, e);
        return null;
      }
    }) {
      protected void done() {
        SwingUtilities.invokeLater(() -> {
          for (Watcher w : new ArrayList<Watcher>(watchers.values())) {
            w.check(false);
          }
        });
      }
    };
    Thread t = new Thread(speller, "hunspell-load");
    t.setDaemon(true);
    t.start();
  }

  private boolean misspelt(Hunspell h, String word) {
    if (word.chars().anyMatch(Character::isDigit)
        || word.length() > 1 && word.equals(word.toUpperCase()) && !word.equals(word.toLowerCase())) {
      return false;
    }
    return !h.spell(word.replace('\u2019', '\''));
  }

  /** Follows one component and its current document, and holds its highlights. */
  private class Watcher implements DocumentListener, PropertyChangeListener {
    private final JTextComponent c;
    private Document doc;
    private final List<Object> tags = new ArrayList<Object>();
    private boolean scheduled;

    Watcher(JTextComponent c) {
      this.c = c;
      c.addPropertyChangeListener("document", this);
      doc = c.getDocument();
      if (doc != null) {
        doc.addDocumentListener(this);
      }
    }

    void detach() {
      c.removePropertyChangeListener("document", this);
      if (doc != null) {
        doc.removeDocumentListener(this);
      }
      clear();
    }

    private void clear() {
      Highlighter hl = c.getHighlighter();
      for (Object tag : tags) {
        if (hl != null) {
          hl.removeHighlight(tag);
        }
      }
      tags.clear();
    }

    void schedule() {
      if (!scheduled) {
        scheduled = true;
        SwingUtilities.invokeLater(() -> check(false));
      }
    }

    /** Re-marks the whole text; without wait it does nothing while the dictionary loads. */
    void check(boolean wait) {
      scheduled = false;
      if (watchers.get(c) != this) {
        return;
      }
      clear();
      FutureTask<Hunspell> task = speller();
      Hunspell h = null;
      try {
        if (wait || task.isDone()) {
          h = task.get();
        }
      } catch (Exception e) {
        LOG.log(Level.WARNING, "Spell checking off", e);
      }
      Highlighter hl = c.getHighlighter();
      if (h == null || hl == null || doc == null) {
        return;
      }
      try {
        String text = doc.getText(0, doc.getLength());
        Matcher chunk = CHUNK.matcher(text);
        while (chunk.find()) {
          String s = chunk.group();
          if (s.contains("://") || s.contains("@") || s.toLowerCase().startsWith("www.")) {
            continue;
          }
          Matcher word = WORD.matcher(s);
          while (word.find()) {
            int start = word.start();
            String w = word.group();
            int apos = Math.max(w.indexOf('\''), w.indexOf('\u2019'));
            if (parserLanguage == FRENCH && apos > 0 && ELISIONS.contains(w.substring(0, apos).toLowerCase())) {
              start += apos + 1;
              w = w.substring(apos + 1);
            }
            if (misspelt(h, w)) {
              int offset = chunk.start() + start;
              tags.add(hl.addHighlight(offset, offset + w.length(), PAINTER));
            }
          }
        }
      } catch (BadLocationException e) {
        LOG.log(Level.WARNING, "Spell check failed", e);
      }
    }

    public void insertUpdate(DocumentEvent e) {
      schedule();
    }

    public void removeUpdate(DocumentEvent e) {
      schedule();
    }

    public void changedUpdate(DocumentEvent e) {
    }

    /** The component got a new document (HTMLEdit starts a new one for each message). */
    public void propertyChange(PropertyChangeEvent e) {
      if (doc != null) {
        doc.removeDocumentListener(this);
      }
      doc = c.getDocument();
      if (doc != null) {
        doc.addDocumentListener(this);
      }
      schedule();
    }
  }

  /** Red wavy line under the marked text. */
  private static class WavyUnderline extends DefaultHighlighter.DefaultHighlightPainter {
    WavyUnderline() {
      super(Color.RED);
    }

    public Shape paintLayer(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c, View view) {
      Rectangle r;
      try {
        Shape s = offs0 == view.getStartOffset() && offs1 == view.getEndOffset() ? bounds
            : view.modelToView(offs0, Position.Bias.Forward, offs1, Position.Bias.Backward, bounds);
        r = s.getBounds();
      } catch (BadLocationException e) {
        return null;
      }
      g.setColor(Color.RED);
      int y = r.y + r.height - 3;
      for (int x = r.x; x < r.x + r.width - 1; x += 2) {
        g.drawLine(x, y + (x / 2 % 2) * 2, x + 2, y + (1 - x / 2 % 2) * 2);
      }
      return r;
    }
  }
}
