package dorvivio.manager.demo;

import dorvivio.manager.sim.QueueEvent;
import dorvivio.manager.sim.QueueListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageQueuePanel extends ListPanel implements QueueListener {
  private String userId;

  public ImageQueuePanel(String userId) {
    this.userId = userId;
    data = Collections.synchronizedList(new LinkedList());
    rend = new MessageRenderer();
  }

  /**
   *  Called when a queue changes.
   *  <p>
   *  WARNING: This class ignores queue change events from
   *  all user but the one specified in the constructor.
   */
  public synchronized void queueChanged(QueueEvent e) {
    // Events from any other user are ignored, so this panel only mirrors the queue of the user
    // given to the constructor.
    if(e.getUserId().equals(userId)) {
      if(e.getType() == QueueEvent.ADD_EVENT) {
        ((List)data).add(e.getItem());
      }
      else {
        ((List)data).remove(0); // TODO - ignores item specified in the queue event
      }
      // Repaints only when a matching event changed the list.
      repaint();
    }
  }
}
