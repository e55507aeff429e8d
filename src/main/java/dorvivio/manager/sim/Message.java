/*
 * Holds one text message with its sender, receiver and a hidden flag; the fields are public, so
 * callers can use them directly or through the getters.
 */
package dorvivio.manager.sim;

public class Message {
    public String receiver;
    public String sender;
    public String message = null;
    /**
     * Stays false unless the four-argument constructor sets it.
     */
    public boolean hidden = false;
    
    public Message (String m, String sender, String receiver) {
        this.sender = sender;
        this.receiver = receiver;
        this.message = m;
    }
    
    public Message (String m, String sender, String receiver, boolean hidden) {
        this.sender = sender;
        this.receiver = receiver;
        this.message = m;
        this.hidden = hidden;
    }
    
    public String getMessage() { return message;}
    public String getSender() { return sender;}
    public boolean isHidden() { return hidden;}
}
