/*
 * Sends a burst of fixed test messages to one JID through a ConnectionBean, one per Swing timer
 * tick. After maximum messages the next tick stops the timer and resets the per-run counter, so
 * start can begin a fresh burst. The total sent across runs accumulates in msgSent.
 */
package support;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.util.JID;

import shared.JbUser;

public class AutoMessageGenerator {
  private static final long serialVersionUID = 1L;
  private ConnectionBean cb = null;
  private JID jid = null;
  private Timer timer = null;
  private ActionListener taskPerformer;
  private int maximum = 15;
  private int delay = 10; //milliseconds
  /**
   * counter is reset after each run; msgSent is never reset.
   */
  private int counter = 0;
  private int msgSent = 0; //counter for total msgs sent

  public AutoMessageGenerator(ConnectionBean cb, JID jid) {
    this.cb = cb;
    this.jid = jid;
    init();
  }

  private void init() {
    taskPerformer = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        if (counter < maximum) {
          System.out.println("Sending message no: " + counter);
          JbUser.sendMessage(cb, jid, "test-test-test");
          counter++;
          msgSent++;
        } else {
          // With maximum 15, ticks 1 to 15 send messages and tick 16 stops the timer, so each run
          // sends exactly 15 messages.
          timer.stop();
          counter = 0;
        }
      }
    };
    timer = new Timer(delay, taskPerformer);
    timer.setInitialDelay(5);
  }

  public void start() {
    timer.start();
  }

  public void stop() {
    timer.stop();
  }

  public Timer getTimer() {
    return timer;
  }

  public int getMaximum() {
    return maximum;
  }

  public void setMaximum(int maximum) {
    this.maximum = maximum;
  }

  public int getDelay() {
    return delay;
  }

  public void setDelay(int delay) {
    this.delay = delay;
    // The new delay is pushed to the existing timer so it affects the ticks that follow.
    timer.setDelay(this.delay);
  }

}
