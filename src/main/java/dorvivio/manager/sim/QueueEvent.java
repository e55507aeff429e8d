/*
 * Holds a user id, a message and an int type, set once in the constructor and only read through
 * getters; ADD_EVENT and REMOVE_EVENT are the defined type codes.
 */
package dorvivio.manager.sim;

public class QueueEvent {
    private String userId;
    private Message item;
    private int type;

    public static final int ADD_EVENT = 0;
    public static final int REMOVE_EVENT = 1;

    public QueueEvent(String userId, Message item, int type) {
        this.userId = userId;
        this.item = item;
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public Message getItem() {
        return item;
    }

    public int getType() {
        return type;
    }
}
