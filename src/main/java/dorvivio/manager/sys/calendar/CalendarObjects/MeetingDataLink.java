/*
 * Pairs a Meeting with a display color for a calendar cell, or holds nothing when the meeting is
 * null. add and clear swap the meeting in place. The text getters return empty strings when no
 * meeting is held, and getLabelString supplies the cell text that PanelRenderer draws.
 */
package dorvivio.manager.sys.calendar.CalendarObjects;

import dorvivio.manager.data.Meeting;
import dorvivio.manager.data.Template;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JLabel;

public class MeetingDataLink {

    private Color color;
    private Meeting meeting;
    /**
     * Shared by every instance; each getLabel call replaces it.
     */
    private static JLabel label;

    public MeetingDataLink(Meeting m,Color c){
        color=c;
        meeting=m;
    }
    public MeetingDataLink(){
        this(null, Color.white);
    }
    public Color getColor(){return color;}
    public String getId(){
        if(meeting==null)return "";
        else return " "+meeting.getMeetingId();
    }

    public String getLabelString(){
        if(meeting==null)return "";
        else {
            StringBuffer label =new StringBuffer(" "+meeting.getMeetingLabel());
            // Meetings whose type string is ":red" show only their label; others also get the
            // initiator, then the remaining attendants, in parentheses.
            if (meeting.getTypeString().equals(":red")) {
            } else {
                Template t=meeting.toTemplate();
                String initiator=t.getInitiator();
                label.append(" ("+initiator);
                Vector v=t.getAttendantIds();
                for (int i=0; i<v.size(); i++){
                    String agentId=(String)v.elementAt(i);
                    // The initiator is already written first, so it is skipped here; e.g. label
                    // Sync, initiator a and attendants [a,b] give " Sync (a,b) ".
                    if(!agentId.equals(initiator))
                        label.append(","+agentId);
                }
                label.append(") ");
            }
            return label.toString();
        }
    }

    public JLabel getLabel(){
        if(meeting==null)
            label= new JLabel();
        else{
            System.out.println("adding label");
            StringBuffer label=new StringBuffer(meeting.getMeetingId()+"(");
            Vector v=meeting.toTemplate().getAttendantIds();
            for (int i=0;i<v.size();i++){
                label.append((String)v.elementAt(i));
                // Comma only between ids, so [a,b] gives id(a,b).
                if(i<v.size()-1)
                label.append(",");
            }
            label.append(")");
            this.label= new JLabel(label.toString());
        }
        return label;
    }

    /**
     * Reports only whether a meeting is held, not which one.
     */
    public  String toString(){
        if(meeting==null)
            return "None";
        else return  "Meeting";
    }

    public void add(Meeting m){meeting=m;}

    public void clear(){meeting=null;}
    public Meeting getMeeting(){return meeting;}
}
