/*
 * Prepares a mail account for a new user. The constructor stores the server settings and rewrites
 * the user's record file. createNewFolder then opens the incoming store with JavaMail and adds a
 * folder for the user under INBOX. main takes exactly one user name and runs both steps in that
 * order. Failures in either step are printed and not rethrown, so a failed file write does not
 * stop folder creation.
 */
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;

/**
 * SetupNewUser makes a folder for the new user within the shared mailbox
 * and resets the user's record file.
 */
public class SetupNewUser {
	String outGoingServer;
	String incomingServer;
	String protocol;
	String userName;
	String passwd;
	String fromAddress;
	String newUser;
	
	public SetupNewUser(String outGoingServer,
						String incomingServer,
						String protocol,
						String userName,
						String passwd,
						String fromAddress,
						String newUser) {		
		
		this.outGoingServer = outGoingServer;
		this.incomingServer = incomingServer;
		this.protocol = protocol;
		this.userName = userName;
		this.passwd = passwd;
		this.fromAddress = fromAddress;
		this.newUser = newUser;
		
		// write -1 into the user's record file
		try {			
			// The file is named .record-<user>.dat in the working directory and is overwritten, so
			// any earlier content for the same user is replaced by the single line -1.
			PrintWriter fs = new PrintWriter(new BufferedWriter(new FileWriter(".record-"+newUser+".dat")));
			fs.println("-1");
			fs.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
	}	
	
	public void createNewFolder() {
		try {			
			Session session = Session.getDefaultInstance(new Properties(),null);
			Store store = session.getStore(this.protocol);
			store.connect(this.incomingServer,
				          this.userName,
						  this.passwd);
			
			// The folder name joins INBOX and the user name with a dot, so user "ann" gets
			// INBOX.ann on the server.
			Folder folder = store.getFolder("INBOX."+newUser);

			// Creation happens only when the folder is absent, so running the tool twice for the
			// same user leaves the existing folder as it is.
			if (!folder.exists()) {
				folder.create(Folder.HOLDS_MESSAGES);
				System.out.println("Created folder "+"INBOX."+newUser);
			}
			store.close();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		
		// Any argument count other than one prints the usage line and exits with status 1 before
		// anything is written.
		if (args.length != 1) {			
			System.out.println("Usage: SteupNewUser <username>");
			System.exit(1);
		}
		String newUser = args[0];		
		SetupNewUser sn = new SetupNewUser("smtp.mail.example",
					  	 				   "imap.mail.example",
										   "imap",
										   "mailuser",
										   "PASSWORD_PLACEHOLDER",
										   "mailuser@mail.example",
										   newUser);
		sn.createNewFolder();
	}

}
