/*
 * Estimates, for each owner id in a negotiation log, the share of that owner's responses that were
 * yes. learn walks the log's entries and adds to per-owner yes and no tallies. doLearning runs
 * learn and turns each owner's tallies into a ratio, and toString prints those ratios. The tallies
 * live in fields, so they persist between calls.
 */
package dorvivio.manager.neg;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;

public class SimpleCountLearner{


	HashMap yesCount;
	HashMap noCount;
  NegotiationLog log;

  /**
   * Initial constructor
   *
   */
  public SimpleCountLearner(NegotiationLog log){
    this.log = log;
    yesCount = new HashMap();
    noCount = new HashMap();
  }

  /**
   * The given maps seed the tallies, and learn adds to them. Every key in yCount needs an Integer
   * in nCount, or doLearning fails when it reads the no count.
   */
  public SimpleCountLearner(NegotiationLog l, HashMap yCount, HashMap nCount){
    log = l;
    yesCount = yCount;
    noCount = nCount;
  }

  protected void learn(){
    HashMap entryList = log.getEntryList();
    Iterator iter = ((entryList.keySet()).iterator());
    String key = iter.hasNext() ? (String)iter.next() : null;
    RoomNegotiationLogEntry e;
    while(key!=null){
      e = (RoomNegotiationLogEntry)entryList.get(key);
      // Both tallies start together only when yesCount lacks the owner, which keeps the two maps'
      // keys in step.
      if(!yesCount.containsKey(e.getOwnerId())){
        yesCount.put(e.getOwnerId(),new Integer(0));
        noCount.put(e.getOwnerId(),new Integer(0));
      }
      if(e.getResponse()){  //it's yes
        int tempCount = ((Integer)(yesCount.get(e.getOwnerId()))).intValue();
        yesCount.put(e.getOwnerId(),new Integer(tempCount+1));
      }
      else{ //it's no
        int tempCount = ((Integer)(noCount.get(e.getOwnerId()))).intValue();
        noCount.put(e.getOwnerId(),new Integer(tempCount+1));
      }
      if(iter.hasNext()){
        key = (String)iter.next();
      }
      else{
        key = null;
      }
    }//while(key!=null)...
  }

  public HashMap doLearning(){
    // Each call counts the whole log again into the same maps, so the tallies grow with repeated
    // calls.
    learn();
    HashMap probabilities = new HashMap();
    //calculate average for each owner
    Iterator iter1 = yesCount.keySet().iterator();
    String ownerId = iter1.hasNext() ? (String)iter1.next() : null;
    double averageCount;
    while(ownerId!=null){
      int yesCountForOwner = ((Integer)yesCount.get(ownerId)).intValue();
      // The ratio is yes divided by yes plus no. For example, 3 yes and 1 no give 0.75.
      averageCount = (1.0d*yesCountForOwner)/
                    (yesCountForOwner*1.0d+((Integer)noCount.get(ownerId)).intValue());
      probabilities.put(ownerId,new Double(averageCount));
    if(iter1.hasNext()){
      ownerId = (String)iter1.next();
    }
    else{
      ownerId = null;
    }
    }
    return probabilities;
  }

  public String toString(){
    // The ratios are recomputed on every call, which also runs learn again.
    HashMap probabilities = doLearning();
    String s="";
    Iterator iter = probabilities.keySet().iterator();
    String id = iter.hasNext() ? (String)iter.next() : null;
    while(id!=null){
      s+=(id+"\t"+probabilities.get(id)+"\n");
      if(iter.hasNext()){
        id = (String)iter.next();
      }
      else{
        id = null;
      }
    }
    return s;
  }

  public static void main(String args[]){
    if(args.length!=1){
      System.out.println("Usage: log-filename");
    }
    try{
      NegotiationLog log = new NegotiationLog(new BufferedReader(
                        new FileReader(args[0])));
      SimpleCountLearner learner = new SimpleCountLearner(log);
      System.out.println(learner.toString());
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }
}
