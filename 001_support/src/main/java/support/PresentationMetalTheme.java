package support;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal theme with larger fonts, for presentations on a projector. The
 * colours are those of the default Metal theme.
 */
public class PresentationMetalTheme extends DefaultMetalTheme {

  private final FontUIResource controlFont = new FontUIResource("Dialog", Font.BOLD, 18);
  private final FontUIResource systemFont = new FontUIResource("Dialog", Font.PLAIN, 18);
  private final FontUIResource userFont = new FontUIResource("SansSerif", Font.PLAIN, 18);
  private final FontUIResource smallFont = new FontUIResource("Dialog", Font.PLAIN, 14);

  public String getName() {
    return "Presentation";
  }

  public FontUIResource getControlTextFont() {
    return controlFont;
  }

  public FontUIResource getSystemTextFont() {
    return systemFont;
  }

  public FontUIResource getUserTextFont() {
    return userFont;
  }

  public FontUIResource getMenuTextFont() {
    return controlFont;
  }

  public FontUIResource getWindowTitleFont() {
    return controlFont;
  }

  public FontUIResource getSubTextFont() {
    return smallFont;
  }
}
