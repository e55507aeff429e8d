/*
 * Swing button whose getName returns the text passed to its String constructor, or an empty string
 * otherwise.
 */
package dorvivio.manager.sys.calendar.CalendarObjects;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class Button extends JButton {

    public Button(){super();}
    public Button(String s){
        super(s);
        name=s;
    }

    public Button(ImageIcon i){
        super(i);
    }

    public String getName(){return name;}

    String name="";

}
