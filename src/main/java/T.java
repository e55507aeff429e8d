/*
 * Prints the first argument as a formatted local date and time, reading it as seconds since the
 * epoch and multiplying by 1000 for Date.
 */
import java.text.SimpleDateFormat;
import java.util.Date;

public class T {
	
	public static void main(String args[]) {
		try {
			long N = Long.parseLong(args[0]);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd [HH:mm Z]");
			System.out.println("N="+args[0]+" time="+sdf.format(new Date(N*1000)));			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
