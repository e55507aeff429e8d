/*
 * Starts a GreenMail IMAP server and points the default mail session at its port. It then checks
 * two things about SetupNewUser: building it writes a record file holding -1, and createNewFolder
 * makes the user's folder under INBOX and adds none on a second call.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class SetupNewUserTest {

	@Test
	public void writesRecordAndCreatesFolderOnce() throws Exception {
		ServerSetup imap = new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP);
		GreenMail mail = new GreenMail(imap);
		mail.start();
		try {
			// The account must exist before SetupNewUser connects; the same user and password are
			// used again by store.connect below.
			mail.setUser("mailuser@mail.example", "mailuser", "PASSWORD_PLACEHOLDER");
			// SetupNewUser asks for the default session: make it the one that knows the test port
			Properties props = new Properties();
			props.setProperty("mail.imap.port", "" + mail.getImap().getPort());
			// getDefaultInstance keeps the first properties it is given in the JVM, so this call
			// has to come before SetupNewUser asks for the session.
			Session.getDefaultInstance(props, null);

			SetupNewUser sn = new SetupNewUser("smtp.mail.example", "127.0.0.1", "imap", "mailuser",
					"PASSWORD_PLACEHOLDER", "mailuser@mail.example", "testuser");
			// The constructor alone writes this record in the working directory; deleting it keeps
			// later runs from reading a stale file.
			File record = new File(".record-testuser.dat");
			assertEquals("-1", new String(Files.readAllBytes(record.toPath())).trim());
			record.delete();

			sn.createNewFolder();
			Store store = Session.getInstance(props).getStore("imap");
			store.connect("127.0.0.1", "mailuser", "PASSWORD_PLACEHOLDER");
			Folder folder = store.getFolder("INBOX.testuser");
			assertTrue(folder.exists());
			// a second run finds the folder and leaves it
			sn.createNewFolder();
			// One child under INBOX also shows that no other folder was made beside the user's.
			assertEquals(1, store.getFolder("INBOX").list().length);
			store.close();
		} finally {
			mail.stop();
		}
	}
}
