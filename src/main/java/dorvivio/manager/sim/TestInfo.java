package dorvivio.manager.sim;

import java.util.Properties;

/**
 * The test settings of dorvivio.properties: the start date (yyyy-MM-ddZ),
 * the number of test days, the working hours, the share of rooms filled,
 * the number of new requests and of requirement fields each request carries.
 */
public class TestInfo
{
    private String startDate;
    private int testDays;
    private int startHour;
    private int endHour;
    private double pctFilled;
    private int numNewRequests;
    private int requestFieldsRequired;

    public TestInfo(Properties p)
    {
        startDate = p.getProperty("dorvivio.startdate", "2005-01-03-0500").trim();
        testDays = Integer.parseInt(p.getProperty("dorvivio.testdays", "1").trim());
        startHour = Integer.parseInt(p.getProperty("dorvivio.starthour", "8").trim());
        endHour = Integer.parseInt(p.getProperty("dorvivio.endhour", "18").trim());
        pctFilled = Double.parseDouble(p.getProperty("dorvivio.pctfilled", "0.5").trim());
        numNewRequests = Integer.parseInt(p.getProperty("dorvivio.numrequests", "10").trim());
        requestFieldsRequired = Integer.parseInt(p.getProperty("dorvivio.requestfields", "1").trim());
    }

    public String getStartDate() { return startDate; }
    public int getTestDays() { return testDays; }
    public int getStartHour() { return startHour; }
    public int getEndHour() { return endHour; }
    public double getPctFilled() { return pctFilled; }
    public int getNumNewRequests() { return numNewRequests; }
    public int getRequestFieldsRequired() { return requestFieldsRequired; }
}
