// Replacement for DynamicJava's koala.dynamicjava.gui.resource, written from the console's calls.
package koala.dynamicjava.gui.resource;

/**
 * Thrown when a bundle names an action that the ActionMap does not have.
 */
public class MissingListenerException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public MissingListenerException(String message) {
    super(message);
  }
}
