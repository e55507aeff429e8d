package dorvivio.manager.sim;

public interface MessageCommunicator {
    /**
     * posts message into the target (addr) queue.
     */
    public void sendMessage(String message, String addr, String sender);

    /**
     * return first message from message queue.
     */
    public Message getMessage(String addr);

    /**
     * return current number of messages in the queue
     */
    public int getNumMessages(String addr);

    /**
     * add queue event listener
     */
    public void addQueueListener(QueueListener l);
}
