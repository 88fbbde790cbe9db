/*
 * Decodes an integer popup mode in which the bits 1, 2 and 4 switch message, presence and session
 * popups on independently.
 */
package support;

public class PopupMode {

  final static int ALLDISABLED = 0;
  final static int MESSAGEPOPUPENABLED = 1;
  final static int PRESENCEPOPUPENABLED = 2;
  final static int SESSIONPOPUPENABLED = 4;

  public PopupMode() {

  }

  /**
   * True for any positive value, whatever bits it holds; for mode 5 the message and session checks
   * return true and the presence check false.
   */
  public static boolean isPopupEnabled(int popupMode) {
    return (popupMode > 0 ? true : false);
  }

  public static boolean isMessagePopupEnabled(int popupMode) {
    return (popupMode & MESSAGEPOPUPENABLED) == MESSAGEPOPUPENABLED;
  }

  public static boolean isPresencePopupEnabled(int popupMode) {
    return (popupMode & PRESENCEPOPUPENABLED) == PRESENCEPOPUPENABLED;
  }

  public static boolean isSessionPopupEnabled(int popupMode) {
    return (popupMode & SESSIONPOPUPENABLED) == SESSIONPOPUPENABLED;
  }
}
