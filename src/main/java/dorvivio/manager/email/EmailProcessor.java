/*
 * Builds the plain-text emails the assistant sends, both to its own user and to the other
 * attendees of a meeting. Each method fills a StringBuffer from the user and agent names held in
 * the AgentInfo and from a meeting Template. Any method that shows a time passes the TimeSlot
 * through makeReadableTimeSlotString, so every email formats times the same way. The proposal
 * email also ends with a reply block, which the recipient edits and sends back.
 */
package dorvivio.manager.email;

import dorvivio.manager.data.Template;
import dorvivio.manager.data.TimeSlot;
import dorvivio.manager.sim.AgentInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Generates the email messages that DorviVio users will read.
 */
public class EmailProcessor {
    /**
     * Source of the user's name and the agent's name for greetings and signatures; it is set once
     * in the constructor and read by every message builder.
     */
    AgentInfo myInfo;
    public EmailProcessor(AgentInfo info){
        myInfo=info;
    }

    /**
     * Makes an email explaining that their email did not parse and how to re-format it.
     **/
    public String makeParseErrorMessage(String parseFailMessage){
        StringBuffer message=new StringBuffer();
        message.append("  I am sorry. I was unable to understand the following message that you sent me.\n");
        message.append("Please reformat and resend.  If you need help with the format, see http://help.example/parsefaq/.");
        message.append("\n\n");
        // The agent signs the apology before the quoted text, so the failed message comes last,
        // between misparsed-message tags.
        message.append(myInfo.getAgentName()+" \n\n");
        message.append("<misparsed-message>\n");
        message.append(parseFailMessage+"\n");
        message.append("</misparsed-message>\n");
        return message.toString();
    }
    /**
     * Makes an email for the user to notify him of his successfully scheduled meeting.
     */
    public String makeUserConfirmMessage(Template template){
        StringBuffer message=new StringBuffer();
        String userName=myInfo.getUserName();
        String meetingDescription=template.getDescription();
        // The template must carry a confirmed slot, because the formatter reads its fields
        // directly and has no null check.
        String scheduledTimeSlot=this.makeReadableTimeSlotString(template.getConfirmedTimeSlot());
        message.append("Dear "+userName+",\n\n");
        message.append("The meeting you requested has ");
        message.append("been confirmed by all attendees.\n");
        message.append("The confirmed time is: \n\n\"");
        message.append(scheduledTimeSlot);
        message.append("\" \n\n");
        message.append("For your reference, the description of this meeting was: \n\n");
        message.append("\""+meetingDescription+"\"");
        message.append("\n\n");
        message.append("---------------------------------\n");
        return message.toString();
    }

    /**
     * Makes an email for the user to notify him that the agents have failed to come to an agreement on the
     * meeting times he has suggested.
     */
    public String makeUserFailedAgreementMessage(Template template){
        StringBuffer message=new StringBuffer();
        String userName=myInfo.getUserName();
        String meetingDescription=template.getDescription();
        message.append("Dear "+userName+",\n\n");
        message.append("I am sorry, but each meeting time you requested was ");
        message.append("rejected by some attendee.\n");
        message.append("You may re-initiate the meeting with new proposed times if you wish.\n");
        message.append("For your reference, ");
        message.append("your description of this meeting was: \n\n");
        message.append("\""+meetingDescription+"\"");
        message.append("\n\n");
        message.append("---------------------------------\n");
        return message.toString();
    }

    /**
     * Takes a meeting template, and the name of the agent to send this to and generates an email for that
     * agent.
     * Template must be of a confirmed meeting.
     */
    public String makeConfirmMessage(Template template, String targetAgentName){
        // Returns an empty string instead of failing when either argument is null; the confirmed
        // slot itself is not checked here.
        if (template!=null && targetAgentName!=null)
            {}
        else
            return "";
        StringBuffer message=new StringBuffer();
        String scheduledTimeSlot=this.makeReadableTimeSlotString(template.getConfirmedTimeSlot());
        String userName=myInfo.getUserName();
        String meetingDescription=template.getDescription();
        message.append("Dear "+targetAgentName+",\n\n");
        message.append("I am "+userName+"'s DorviVio assistant.\n");
        message.append(userName+" has previously requested a meeting with you, and\n");
        message.append("a time for that meeting has been confirmed by all attendees.\n");
        message.append("The confirmed time is: \n\n\"");
        message.append(scheduledTimeSlot);
        message.append("\" \n\n");
        message.append("Please add this meeting to your calendar. \n");
        message.append("For your reference, ");
        message.append(userName+"'s description of this meeting was: \n\n");
        message.append("\""+meetingDescription+"\"");
        message.append("\n\n");
        message.append("---------------------------------\n");
        return message.toString();
    }

    /**
     * Makes the email telling a recipient that the user wants to set up a meeting with him, specifying
     * times acceptable for the user in the form of a template which the recipient can then edit
     * conveniently.
     */
    public String makeProposeMessage(Template template, String recipientName){
        String meetingId=template.getMeetingId();
        StringBuffer message=new StringBuffer();
        String userName=myInfo.getUserName();
        String meetingDescription=template.getDescription();
        // A raw Vector whose elements are cast to TimeSlot below, so an element of any other type
        // throws ClassCastException.
        Vector timeSlots=template.getPendingTimeSlots();
        Vector readableSlotStrings=new Vector();
        for (int i=0;i<timeSlots.size();i++){
            String readableSlot=this.makeReadableTimeSlotString((TimeSlot)timeSlots.elementAt(i));
            readableSlotStrings.add(readableSlot);
        }
        // Joins the readable slots with " or ", so slots A and B give "A or B"; with no pending
        // slots the string stays empty.
        String readableTimes="";
        for (int i=0;i<readableSlotStrings.size();i++){
            String readableSlot=(String)readableSlotStrings.elementAt(i);
            readableTimes=readableTimes+readableSlot+"";
            if (i+1<readableSlotStrings.size())
                readableTimes=readableTimes+" or ";
        }
        
        // Writes one editable line per slot, with OK as the default answer; slots A and B give
        // "time: A OK" and "time: B OK", each on its own line.
        String replyTemplates="";
        for (int i=0;i<readableSlotStrings.size();i++){
            String readableSlot=(String)readableSlotStrings.elementAt(i);
            replyTemplates=replyTemplates+"time: "+readableSlot+" OK\n";
        }
        message.append("Dear "+recipientName+", \n");
        message.append("  I am "+userName+"'s DorviVio assistant. ");
        message.append(userName+" has requested a meeting with you. \n");
        message.append(userName+" says: \n\n");
        message.append(" \""+meetingDescription+"\"\n\n");
        message.append("The time(s) requested are: \n\n");
        message.append("\""+readableTimes+"\"\n\n");
               message.append("Please respond by emailing back the following section, modifing the default 'OK' to 'NOTOK' as appropriate:\n");
        // The reply block opens with a command line and then the meeting id, so the answer can be
        // matched to this meeting.
        message.append("<template>\n");
        message.append("command initiate-meeting-reply\n");
        message.append("meetingid: ");
        message.append(meetingId);        
        message.append("\n");
        message.append(replyTemplates);
        message.append("</template>\n");
        return message.toString();
    }

    /**
     * Takes an internal representation of a meeting's time and returns a human readable representation.
     */
    public String makeReadableTimeSlotString(TimeSlot timeslot){
        // The calendar starts at the current moment, and only the fields set below are replaced;
        // seconds are never shown, so their leftover value does not matter.
        Calendar cal=Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat dateFormat=new SimpleDateFormat("MM.dd.yyyy");
        // Calendar months count from zero, so month 3 from the slot is stored as 2 and still
        // prints as 03.
        cal.set(Calendar.MONTH,timeslot.month()-1);
        cal.set(Calendar.DAY_OF_MONTH,timeslot.day());
        cal.set(Calendar.YEAR,timeslot.year());
        // Calendar is lenient by default, so an out-of-range day rolls into the next month instead
        // of throwing.
        String readableDate=dateFormat.format(cal.getTime());
        SimpleDateFormat timeFormat=new SimpleDateFormat("H:mm");
        // Minutes are forced to zero, so st and ft are whole hours of the day: st 9 and ft 17 give
        // "9:00 to 17:00".
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.HOUR_OF_DAY,timeslot.st());
        String startTime=timeFormat.format(cal.getTime());
        // The same calendar is reused; only the hour changes, so the finish time falls on the same
        // date unless ft rolls past midnight, and ft 24 prints as 0:00.
        cal.set(Calendar.HOUR_OF_DAY,timeslot.ft());
        String finishTime=timeFormat.format(cal.getTime());        
        return readableDate+" "+startTime+" to "+finishTime;
    }

    /**
     * Demo entry point: it fills a template and agent info with test data and prints the
     * failed-agreement email once for each attendee id.
     */
    public static void main(String args[]){
        Template template=new Template();
        template.fillInTestData2();
        AgentInfo info=new AgentInfo();
        info.fillInTestData1();
        EmailProcessor processor=new EmailProcessor(info);
        Vector recipients=template.getAttendantIds();
        for (int i=0;i<recipients.size();i++){
            String recipientName=(String)recipients.elementAt(i);
            String message=processor.makeUserFailedAgreementMessage(template);
            System.out.println(message);
        }
     }
}
