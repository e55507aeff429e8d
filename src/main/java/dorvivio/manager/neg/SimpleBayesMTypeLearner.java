/*
 * Estimates from a negotiation log how often each meeting owner answers yes, both overall and for
 * each meeting type. The constructor copies the log's entries into a list, in the order the entry
 * map's values iterate. learn walks the first logRange of them and adds yes/no tallies per owner
 * and per type into AgentRecord objects held in agentRecords. doLearning then turns those tallies
 * into probabilities, and run formats one line per owner. Counts keep adding up across calls until
 * clear replaces the map.
 */
package dorvivio.manager.neg;

import dorvivio.manager.data.Meeting;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SimpleBayesMTypeLearner{

/**
 * Tallies for one owner; yesCountForType and noCountForType map Integer type codes to Integer
 * counts and always share the same keys.
 */
private class AgentRecord{
  String id;
  int yesCount;
  int noCount;
  HashMap yesCountForType;
  HashMap noCountForType;
  HashMap yesProbabilitiesForType;
  double yesProbability;

  AgentRecord(String i){
    id = i;
    yesCount = 0;
    yesProbability = 0.0d;
    noCount = 0;
    yesCountForType = new HashMap();
    noCountForType = new HashMap();
    yesProbabilitiesForType = new HashMap();
  }

}
  HashMap agentRecords;
  NegotiationLog log;
  ArrayList logEntries;

 /**
   * Initial constructor
   *
   */
  public SimpleBayesMTypeLearner(NegotiationLog log){
    this.log = log;
    agentRecords = new HashMap();
    logEntries = new ArrayList();
    for(Iterator iter = log.getEntryList().values().iterator(); iter.hasNext();){
      logEntries.add(iter.next());
    }
  }

  public void clear(){
    agentRecords = new HashMap();
  }

  protected void learn(int logRange){
    RoomNegotiationLogEntry e;
    // logRange must not exceed the number of entries, or get throws IndexOutOfBoundsException;
    // each entry is cast to RoomNegotiationLogEntry.
    for(int i = 0; i < logRange; i++){
      e = (RoomNegotiationLogEntry)logEntries.get(i);
      if(!agentRecords.containsKey(e.getOwnerId())){
        agentRecords.put(e.getOwnerId(),new AgentRecord(e.getOwnerId()));
      }
      AgentRecord r = (AgentRecord)agentRecords.get(e.getOwnerId());
      Integer typeKey = new Integer(Meeting.typeStringToInt(e.getCurrMeetingType()));
      // Both maps get a zero for a new type so that either lookup below finds a value.
      if(!r.yesCountForType.containsKey(typeKey)){//it's a new type
        r.yesCountForType.put(typeKey,new Integer(0));
        r.noCountForType.put(typeKey,new Integer(0));
      }
      if(e.getResponse()){  //it's yes
        r.yesCount++;
        int tempCount = ((Integer)(r.yesCountForType.get(typeKey))).intValue();
        r.yesCountForType.put(typeKey,new Integer(tempCount+1));
      }
      else{ //it's no
        r.noCount++;
        int tempCount = ((Integer)(r.noCountForType.get(typeKey))).intValue();
        r.noCountForType.put(typeKey,new Integer(tempCount+1));
      }
    }//for(int i...
  }

  /**
   * Calling this again without clear counts the first logRange entries a second time.
   */
  public void doLearning(int logRange){
    learn(logRange);
    //calculate average for each owner and each of his types seen so far
    double averageCount;
    String ownerId;
    for(Iterator iter1 = agentRecords.keySet().iterator(); iter1.hasNext();){
      ownerId = (String)iter1.next();
      AgentRecord r = (AgentRecord)agentRecords.get(ownerId);
      // A record exists only once learn has counted one of its entries, so the divisor is at least
      // 1.
      r.yesProbability = (r.yesCount*1.0d)/(r.yesCount+r.noCount); //standard probability
      for(Iterator iter = r.yesCountForType.keySet().iterator(); iter.hasNext();){
        Integer type = (Integer)iter.next();
        //use bayesian average for probabilities (each type probability)
        int totalTypeCount = ((Integer)r.yesCountForType.get(type)).intValue() +
                    ((Integer)r.noCountForType.get(type)).intValue();
        int yes = ((Integer)r.yesCountForType.get(type)).intValue();
        // Adding half a yes and one trial pulls small samples toward 0.5 and keeps an unseen
        // outcome off 0 or 1, e.g. 2 yes of 3 gives 2.5/4 = 0.625, and 0 yes of 1 gives 0.5/2 =
        // 0.25.
        averageCount = ((yes)+0.5d)/(totalTypeCount+1);
        r.yesProbabilitiesForType.put(type,new Double(averageCount));
      }
    }
  }

  public String run(int logRange){
    StringBuffer sb = new StringBuffer();
    doLearning(logRange);
    for(Iterator iter = agentRecords.keySet().iterator(); iter.hasNext();){
      String id = (String)iter.next();
      AgentRecord r = (AgentRecord)agentRecords.get(id);
      // Each line reads id, tab, overall probability, tab, then a bracketed list of
      // type:probability pairs.
      sb.append(id+"\t"+r.yesProbability+"\t[");
      for(Iterator innerIter = r.yesProbabilitiesForType.keySet().iterator(); innerIter.hasNext();){
        Integer type = (Integer)innerIter.next();
        sb.append(Meeting.getTypeString(type.intValue())+
                ":"+((Double)(r.yesProbabilitiesForType.get(type))).doubleValue());
        sb.append(",");
      }
      // Every record has at least one type, so this removes the trailing comma and never the
      // opening bracket.
      sb.deleteCharAt(sb.length()-1);
      sb.append("]\n");
    }
    return sb.toString();
  }

  public static void main(String args[]){
    // The third argument is optional; without it every entry in the log is used.
    if(args.length!=2&&args.length!=3){
      System.out.println("Usage: in-filename out-filename <no-entries>");
      return;
    }
    try{
      NegotiationLog log = new NegotiationLog(new BufferedReader(
                        new FileReader(args[0])));
      SimpleBayesMTypeLearner learner = new SimpleBayesMTypeLearner(log);
      int logRange = 0;
      if(args.length==2){
        logRange = log.getEntryList().size();
      }
      else{
        logRange = Integer.parseInt(args[2]);
      }
      System.out.println("log entries="+(logRange));
      String s = learner.run(logRange);
      PrintWriter pw = new PrintWriter(new FileWriter(args[1]));
      pw.write(s);
      pw.close();
      // Reached only when the output file was written; any exception is printed instead and main
      // simply returns.
      System.exit(0);
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }
}
