package dorvivio.manager.sim;

/**
 * listens to queue change events.
 */
public interface QueueListener {
    public void queueChanged(QueueEvent e);
}
