package dorvivio.manager.sim;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/** clock, padding and pause helpers shared by the simulators and agents */
public class Utility
{
    public static final int LABEL_WIDTH = 32;

    private static BufferedReader in;

    /** the wall clock in milliseconds */
    public static long TimeMS()
    {
        return System.currentTimeMillis();
    }

    /** the time of day for the first column of the simulation log */
    public static String TimeString()
    {
        return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
    }

    /** the spaces that pad label to a fixed column */
    public static String fillerString(String label)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = label.length(); i < LABEL_WIDTH; i++)
            sb.append(' ');
        return sb.toString();
    }

    /** waits for the user to press Enter; returns at the end of the input */
    public static synchronized void waitForKey(boolean prompt)
    {
        if (prompt)
            System.out.println("Press Enter to continue...");
        try
        {
            if (in == null)
                in = new BufferedReader(new InputStreamReader(System.in));
            in.readLine();
        }
        catch (Exception e)
        {
            // no input to wait for
        }
    }
}
