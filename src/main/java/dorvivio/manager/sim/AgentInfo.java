package dorvivio.manager.sim;

import dorvivio.manager.data.Meeting;

import java.util.HashMap;
import java.util.Set;

/**
 * Holds the configuration information for a simulated agent.
 */
public class AgentInfo {

    private String userName;       // user's full name
    private String userId;         // user's id
    private String agentName;
    private String agentType;
    private String[] children;     // ids of all childre
    private double scheduleDensity;
    private String userPrefs;      // user's preferences
    private int portNumber;
    private int responseTime;      // never set here, so stays 0

    private String subName;        // Uid of the agent this agent substitutes for

    // Overall probability of giving a yes-conditional response;
    // -1.0 when not configured.
    private double roomYesProb;

    // Matchup between meetingtypeint and Double that represents
    // the probability of giving a yes-c response to a request of that 
    // type.
    private HashMap roomYesMTypeProb;
    
    // Matchup between meetingtypeint and a map from request size to the
    // Double probability of giving a yes-c response to a request of that 
    // type and size.
    private HashMap roomYesMTypeSizeProb;

    
    // These variables store the *Learned* probablities for this
    // agent, in the same layout as the fields above.
    private double roomYesProbLearned;
    private HashMap roomYesMTypeProbLearned;
    private HashMap roomYesMTypeSizeProbLearned;


    public AgentInfo() {
    }


    public AgentInfo(HashMap defaultMap, HashMap normalMap, int nodeNum) {
        roomYesProb = -1.0; 
        roomYesMTypeProb = null;
        roomYesMTypeSizeProb = null;

        String result;
        result = (String)normalMap.get("UserName");
        if (result == null)  result = (String)defaultMap.get("UserName");
        userName = result;

        result = (String)normalMap.get("UserId");
        if (result == null)  result = (String)defaultMap.get("UserId");
        userId = result;

        result = (String)normalMap.get("AgentName");
        if (result == null)  result = (String)defaultMap.get("AgentName");
        agentName = result;

        result = (String)normalMap.get("AgentType");
        if (result == null)  result = (String)defaultMap.get("AgentType");
        agentType = result;

        result = (String)normalMap.get("UserPrefs");
        if (result == null)  result = (String)defaultMap.get("UserPrefs");
        userPrefs = result;

        // Store substitution name 
        result = (String)normalMap.get("SubFor");
        if (result == null)  result = (String)defaultMap.get("SubFor");
        subName = result;

        // Store children names
        result = (String)normalMap.get("Children");
        if (result == null)  {
            result = (String)defaultMap.get("Children");
            if(result == null) {
                children = new String[0];
            } else {
                children = result.split(",");
            }
        } else {
            // have local childre -- overide defaults if exist
            children = result.split(",");
        }


        result = (String)normalMap.get("ScheduleDensity");
        if (result == null) result = (String)defaultMap.get("ScheduleDensity");
        try {
            scheduleDensity = Double.parseDouble(result);
        } catch (Exception e) {
            scheduleDensity = -1.0;
        }

        result = (String)normalMap.get("PortNumber");
        if (result == null) {
            // default port is offset by the node number
            result = (String)defaultMap.get("PortNumber");
            try {
                portNumber = Integer.parseInt(result) + nodeNum;
            } catch (Exception e) {
                System.out.println("Missing port number in config file");
                System.exit(0);
            }
        } else {
            portNumber = Integer.parseInt(result);
        }

    }


    public void parseProbString(String probString) {
        roomYesMTypeProb = new HashMap();

        String[] splitString = probString.split("[\t ]");
        roomYesProb = Double.parseDouble(splitString[1]);

        //if no per-type probabilities are given, we're done
        if (splitString.length == 2) return;
        
        //else we need parse out meeting types and their corresponding probabilities
        String mTypeProbStr = splitString[2];
        mTypeProbStr = mTypeProbStr.substring(1, mTypeProbStr.length() - 1);
        String[] mTypeProbArray = mTypeProbStr.split(",");

        for (int j = 0; j < mTypeProbArray.length; j++) {
            String[] temp = mTypeProbArray[j].split(":");
            roomYesMTypeProb.put(new Integer(Meeting.typeStringToInt(temp[0])), 
                                 new Double(temp[1]));
        }
    }

    /**
     * Builds a string of each meeting type probability followed by its
     * learned probability in parentheses.
     */
    public String getProbStr(){
        StringBuffer buff = new StringBuffer();

        if(roomYesMTypeProb != null && roomYesMTypeProb.values() != null){
            
            for(Integer key : (Set<Integer>)roomYesMTypeProb.keySet()){
                String nonLearnedProb = ((Double)roomYesMTypeProb.get(key)).toString();
                String learnedProb = "";
                Object learnedObj = roomYesMTypeProbLearned != null ? roomYesMTypeProbLearned.get(key) : null;
                if(learnedObj != null){
                    learnedProb = ( (Double) learnedObj).toString();
                }
                buff.append(nonLearnedProb + "(" + learnedProb + ") ");
                
            }
            
            return buff.toString();
        }
        else{
            return "";
        }
    }

    /**
     * Two changes from parseProbString
     *   1. we match on meetingType-size not just meeting type
     *   2. fields may be separated by runs of tabs or spaces
     */
    public void parseProbString2(String probString) {
        String[] splitString = probString.split("[\t ]+");
        roomYesProb = Double.parseDouble(splitString[1]);

        //if no per-type probabilities are given, we're done
        if (splitString.length == 2) return;

        //check to see if we have non size or with size probabilities
        if(splitString[2].indexOf("-") == -1){ // non-size probablities
            roomYesMTypeProb = new HashMap();
            roomYesMTypeSizeProb = null;
            
            //parse out meeting types and their corresponding probabilities
            String mTypeProbStr = splitString[2];
            mTypeProbStr = mTypeProbStr.substring(1, mTypeProbStr.length() - 1);
            String[] mTypeProbArray = mTypeProbStr.split(",");

            for (int j = 0; j < mTypeProbArray.length; j++) {
                String[] temp = mTypeProbArray[j].split(":");
                roomYesMTypeProb.put(new Integer(Meeting.typeStringToInt(temp[0])), 
                                     new Double(temp[1]));
            }
        } else{ // size probabilities
            roomYesMTypeSizeProb = new HashMap();
            roomYesMTypeProb = null;
            
            //parse out meeting types, sizes and their corresponding probabilities
            String mTypeProbStr = splitString[2];
            mTypeProbStr = mTypeProbStr.substring(1, mTypeProbStr.length() - 1);
            String[] mTypeProbArray = mTypeProbStr.split(",");

            for (int j = 0; j < mTypeProbArray.length; j++) {
                
                String[] temp = mTypeProbArray[j].split(":");
                String[] typeSize = temp[0].split("-");
                
                HashMap sizeProbMap = (HashMap) roomYesMTypeSizeProb.getOrDefault(new Integer(Meeting.typeStringToInt(typeSize[0])), new HashMap());
                sizeProbMap.put(typeSize[1], new Double(temp[1]));
                
                roomYesMTypeSizeProb.put(new Integer(Meeting.typeStringToInt(typeSize[0])), sizeProbMap);
            }
        }
    }

    /**
     * similar to parseProbString2 except that it fills the "learned"
     * probablity fields
     */
    public void parseLearnedProbString2(String learnedProbStr) {
        String[] splitString = learnedProbStr.split("[\t ]+");
        roomYesProbLearned = Double.parseDouble(splitString[1]);

        // if no per-type probabilities are given, we're done
        if (splitString.length == 2)
            return;

        // check to see if we have non size or with size probabilities
        if (splitString[2].indexOf("-") == -1) { // non-size probablities
            roomYesMTypeProbLearned = new HashMap();
            roomYesMTypeSizeProbLearned = null;

            // parse out meeting types and their corresponding
            // probabilities
            String mTypeProbStr = splitString[2];
            mTypeProbStr = mTypeProbStr.substring(1,
                    mTypeProbStr.length() - 1);
            String[] mTypeProbArray = mTypeProbStr.split(",");

            for (int j = 0; j < mTypeProbArray.length; j++) {
                String[] temp = mTypeProbArray[j].split(":");
                roomYesMTypeProbLearned
                        .put(new Integer(Meeting.typeStringToInt(temp[0])),
                                new Double(temp[1]));
            }
        } else { // size probabilities
            roomYesMTypeSizeProbLearned = new HashMap();
            roomYesMTypeProbLearned = null;

            // parse out meeting types, sizes and their corresponding
            // probabilities
            String mTypeProbStr = splitString[2];
            mTypeProbStr = mTypeProbStr.substring(1,
                    mTypeProbStr.length() - 1);
            String[] mTypeProbArray = mTypeProbStr.split(",");

            for (int j = 0; j < mTypeProbArray.length; j++) {

                String[] temp = mTypeProbArray[j].split(":");
                String[] typeSize = temp[0].split("-");

                HashMap sizeProbMap = (HashMap) roomYesMTypeSizeProbLearned.getOrDefault(new Integer(Meeting.typeStringToInt(typeSize[0])), new HashMap());
                sizeProbMap.put(typeSize[1], new Double(temp[1]));

                roomYesMTypeSizeProbLearned.put(new Integer(Meeting
                        .typeStringToInt(typeSize[0])), sizeProbMap);
            }
        }

    }

 
    /**
     * Returns true if there is a map of probalities for
     * meeting types.
     */
    public boolean isRoomYesMType() {
       if (roomYesMTypeProb != null) return true;
       return false;
    }


    /**
     * Returns true if there is a map of probalities for
     * meeting types and meeting sizes
     */
    public boolean isRoomYesMTypeSize() {
       if (roomYesMTypeSizeProb != null) return true;
       return false;
    }


    /**
     * Accessor functions.
     */
    public double getRoomYesProb() { return roomYesProb; } 
    public HashMap getRoomYesMTypeProb() { return roomYesMTypeProb; } 
    public HashMap getRoomYesMTypeSizeProb() { return roomYesMTypeSizeProb; }

    public String getUserName() { return userName; } 
    public String getAgentName() { return agentName; } 
    public String getAgentType() { return agentType; }
    public String getUserPrefs() { return userPrefs; }
    public double getScheduleDensity() { return scheduleDensity; }
    public String getUserId() { return userId; }
    public String getSubName() { return subName; }
    public int getPortNumber() { return portNumber; }
    public int getResponseTime() { return responseTime; }
    public String[] getChildren() {return children;}


    public String toString() {
        String returnString = "";
        returnString += "UserID: " + userId + "\n";
        returnString += "UserName: " + userName + "\n";
        returnString += "UserPrefs: " + userPrefs + "\n";
        returnString += "AgentName: " + agentName + "\n";
        returnString += "SubFor: " + subName + "\n";
        returnString += "AgentType: " + agentType + "\n";
        returnString += "ScheduleDensity: " + scheduleDensity + "\n";
        returnString += "PortNumber: " + portNumber + "\n";
        return returnString;
    }


    // For testing only
    public void fillInTestData1() {
        userId = "user1@mail.example";
        userName = "Sam Sample";
        userPrefs = "SimpleMorning";
        agentName = "Sam Sample's Agent";
        agentType = "BumpingNeg";
        scheduleDensity = 0.8;
        portNumber = 40001;
    }

   public static void main(String[] arg) {
      AgentInfo ai = new AgentInfo();
      ai.parseProbString2("agent\t0.3\t[CLASS:0.3,CLASS:0.3,CLASS:0.3]");
      ai.parseProbString2("agent\t0.3");
      ai.parseProbString2("USER4\t0.3\t[class-small:0.1,class-medium:0.1,class-large:0.1,conference-small:0.1,conference-medium:0.1,conference-large:0.1,seminar-small:0.1,seminar-medium:0.1,seminar-large:0.2]");

   }

} // end of AgentInfo class
