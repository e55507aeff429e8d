package dorvivio.manager.sim;

import java.io.PrintWriter;

/** the simulation log that all agents share: one flushed line a call */
public class RadarLogger
{
    private PrintWriter out;

    public RadarLogger(PrintWriter out)
    {
        this.out = out;
    }

    public synchronized void printToLogln(String s)
    {
        out.println(s);
        out.flush();
    }
}
