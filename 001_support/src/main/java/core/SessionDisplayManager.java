package core;

/**
 * Use to pass refreshDisplay calls from SessionMap to a chat session implemented
 * in another class.
 */
public interface SessionDisplayManager {

  /**
   * SessionMap calls this when a new session starts and after one is removed.
   */
  void refreshDisplay();

}
