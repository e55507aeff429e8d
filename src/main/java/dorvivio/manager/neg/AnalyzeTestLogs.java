/*
 * Turns a list of negotiation logs into one tab-separated data row per log. The constructor reads
 * the list file, where each line holds a log path and a training-example count, and creates one
 * LogRecord per line. analyze() must run before writeDataFile; otherwise every row shows zero
 * statistics. Each record parses its log, counts entries per negotiation id, and marks an id
 * scheduled if any of its entries has a true response.
 */
package dorvivio.manager.neg;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * AnalyzeTestLogs goes through a set of negotiation logs listed in an
 * input file and pulls out the information that it needs to graph.
 * It writes a tab separated data file.
 */
public class AnalyzeTestLogs {
    /**
     * Kept in input-file order, so output rows follow the list file line by line.
     */
    ArrayList logRecords = new ArrayList(); // LogRecord
    private class LogRecord {
	String fileName;
	int noTrainingExamples;
	/**
	 * Keyed by negotiation id, holding how many log entries that negotiation has; scheduled uses
	 * the same keys.
	 */
	HashMap noMessages;
	double avgNumFailedAsks;
	int numTrials;
	int numSuccess;
	
	HashMap scheduled;
	
	LogRecord(String fileName, int noTrainingExamples) {
	    this.fileName = fileName;
	    this.noTrainingExamples = noTrainingExamples;
	    this.noMessages = new HashMap();
	    this.scheduled = new HashMap();
	    this.avgNumFailedAsks = 0;
	    this.numSuccess = 0;
	}
	
	void processLog() {
	    try {
		HashMap entries = new NegotiationLog(new BufferedReader(new FileReader(this.fileName))).getEntryList();
		for(Iterator i = entries.keySet().iterator(); i.hasNext(); ) {
		    RoomNegotiationLogEntry log = (RoomNegotiationLogEntry)entries.get(i.next());
		    if( ! noMessages.containsKey(log.getNegId()) ) {
			noMessages.put(log.getNegId(),new Integer(0));
			scheduled.put(log.getNegId(),new Boolean(false));
		    }
		    int n = ((Integer)noMessages.get(log.getNegId())).intValue();
		    noMessages.put(log.getNegId(),new Integer(n+1));
		    if( log.getResponse() ) {
			scheduled.put(log.getNegId(),new Boolean(true));
		    }
		}
		calculateStats();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	
	void calculateStats() {
	    int totalFailedAsks = 0;
	    int totalAsks = 0;
	    for(Iterator i = noMessages.keySet().iterator(); i.hasNext(); ) {
		String nid = (String)i.next();
		Boolean s = (Boolean)scheduled.get(nid);
		// For a scheduled negotiation the last ask succeeded, so one is subtracted. Example: A has
		// 3 asks and is scheduled, B has 2 and is not; failed = 2 + 2 = 4, total = 5, giving 0.8.
		if( s.booleanValue() ) {
		    this.numSuccess++;
		    totalFailedAsks += ((Integer)noMessages.get(nid)).intValue() - 1;
		}
		else {
		    totalFailedAsks += ((Integer)noMessages.get(nid)).intValue();
		}
		totalAsks += ((Integer)noMessages.get(nid)).intValue();
	    }
	    // With no entries both totals are 0, and the double division yields NaN rather than
	    // throwing.
	    this.avgNumFailedAsks = (double)totalFailedAsks / (double)totalAsks;
	    this.numTrials = noMessages.size();
	}
    }
    
    public AnalyzeTestLogs(String inputFile) {
	String line = null;
	
	try (BufferedReader br = new BufferedReader(new FileReader(inputFile))) {
	    line = br.readLine();
	    while( line != null ) {
		// Splits on runs of tabs or spaces. A line with fewer than two tokens throws, and the
		// generic catch then stops reading any later lines.
		String [] tokens = line.split("[\t ]+");
		LogRecord lr = new LogRecord(tokens[0],Integer.parseInt(tokens[1]));
		this.logRecords.add(lr);
		line = br.readLine();
	    } 
	}
	catch (NumberFormatException e) { System.out.println(line); e.printStackTrace(); }
	catch (Exception e) { System.out.println(line); System.out.println(inputFile); e.printStackTrace(); }
    }
    
    public void analyze() {
	for(int i = 0; i < this.logRecords.size(); i++)
	    ((LogRecord)this.logRecords.get(i)).processLog();
    }
    
    public void writeDataFile(String outputFile) {
	try {
	    PrintWriter pr = new PrintWriter(new FileWriter(outputFile));
	    pr.println("#x\tavgNumFailedAsks\tnumSuccess\tnumTrials");
	    for(int i = 0; i < this.logRecords.size(); i++) {
		LogRecord lr = (LogRecord)this.logRecords.get(i);
		pr.println(lr.noTrainingExamples + "\t" + lr.avgNumFailedAsks + "\t" + lr.numSuccess + "\t\t" + lr.numTrials);
	    }
	    pr.flush();
	    pr.close();
	} catch(Exception e) { e.printStackTrace(); }
    }
    
    
    /**
     * Expects exactly an input list path and an output data path.
     */
    public static void main(String [] args) {
	if( args.length != 2 ) {
	    System.out.println("Usage: input-filename output-filename");
	    System.exit(1);
	}
	
	AnalyzeTestLogs p = new AnalyzeTestLogs(args[0]);
	p.analyze();
	p.writeDataFile(args[1]);
    }
}
