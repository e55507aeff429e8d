/*
 * Listens on a fixed port and serves one connection at a time, reading a single serialized String
 * from each. Each String goes onto the queue given to the constructor.
 */
package dorvivio.manager.sys;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;

/**
 * Server that is always running and receives meeting messages from agents.
 */

public class SimulatorServerThread extends Thread 
{
	int radarPort = 12784;
	/**
	 * The caller shares this queue with other threads, and every add here happens while holding
	 * its lock.
	 */
	LinkedList msgQueue;
	
	public SimulatorServerThread(LinkedList msgQueue) {
		this.msgQueue = msgQueue;
	}

	/**
	 * Just listens for messages from agents; no worrying about bidding or anything. 
	 */
	public void run()
	{				
		try{
			// If the port cannot be bound, the outer catch logs the error and the thread ends.
			ServerSocket agentServer = new ServerSocket(radarPort);
			while(true){
				// Clients are handled one after another, so a slow sender delays the next accept.
				Socket clientSocket = agentServer.accept();
				try{
				ObjectInputStream i = new ObjectInputStream(clientSocket.getInputStream()) {
					// Only java.lang.String may be deserialized; any other class raises
					// InvalidClassException, which the IOException handler below catches.
					protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!String.class.getName().equals(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Unexpected message type");
						}
						return super.resolveClass(desc);
					}
				};
				// Only the first object on each connection is read.
				String incomingString = (String) i.readObject();	
				synchronized(msgQueue){
					msgQueue.add(incomingString);	
					System.out.println("received:\n" + incomingString);
				}
				i.close();					
				}
				// one client's failure does not stop the server
				catch(ClassNotFoundException e){ System.out.println("Error receiving unknown type"); e.printStackTrace();} 
				catch(IOException e){ System.out.println("Error receiving over network"); e.printStackTrace();}
				// Runs after either catch as well, so failed connections are closed too.
				clientSocket.close();
			}
		}
		catch(IOException e){ System.out.println("Error receiving over network"); e.printStackTrace();}
	}
}
