/*
 * Runs T.main with one numeric argument and checks its single printed line, under a UTC default
 * zone so the expected hour holds on any machine.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.TimeZone;

import org.junit.Test;

public class TTest {

	@Test
	public void printsTheTime() {
		TimeZone zone = TimeZone.getDefault();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			System.setOut(new PrintStream(buf));
			T.main(new String[] {"1100000000"});
		} finally {
			System.setOut(out);
			TimeZone.setDefault(zone);
		}
		assertEquals("N=1100000000 time=2004-11-09 [11:33 +0000]", buf.toString().trim());
	}
}
