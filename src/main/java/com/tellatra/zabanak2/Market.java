/*
 * Holds one market listing and turns its download count into a short bucketed label for display.
 */
package com.tellatra.zabanak2;

public class Market {
    public int IdMarket;
    public  String Name;
    public String ImageUrl = "";
    public int countLesson;
    public float rate;
    public String UserNme;
    public String Tag = "";
    public int coundDownload;

    /**
     * Walks the thresholds from largest down and returns the first bound the count strictly
     * exceeds, so labels round down. For example, 1,500 gives "1K", exactly 1,000 gives "500",
     * exactly 10,000,000 gives "9M", and anything above 10,000,000 gives "10M". Counts of 50 or
     * less, including zero and negatives, give "0 - 50".
     */
    public String CountDownloadString()
    {
        String s = "";
        if (coundDownload>10000000)
            s = "10M";
        else if (coundDownload>9000000)
            s = "9M";
        else if (coundDownload>8000000)
            s = "8M";
        else if (coundDownload>7000000)
            s = "7M";
        else if (coundDownload>6000000)
            s = "6M";
        else if (coundDownload>5000000)
            s = "5M";
        else if (coundDownload>4000000)
            s = "4M";
        else if (coundDownload>3000000)
            s = "3M";
        else if (coundDownload>2000000)
            s = "2M";
        else if (coundDownload>1000000)
            s = "1M";
        else if (coundDownload>900000)
            s = "900K";
        else if (coundDownload>800000)
            s = "800K";
        else if (coundDownload>700000)
            s = "700K";
        else if (coundDownload>600000)
            s = "600K";
        else if (coundDownload>500000)
            s = "500K";
        else if (coundDownload>400000)
            s = "400K";
        else if (coundDownload>300000)
            s = "300K";
        else if (coundDownload>200000)
            s = "200K";
        else if (coundDownload>100000)
            s = "100K";
        else if (coundDownload>50000)
            s = "50K";
        else if (coundDownload>20000)
            s = "20K";
        else if (coundDownload>10000)
            s = "10K";
        else if (coundDownload>5000)
            s = "5K";
        else if (coundDownload>2000)
            s = "2K";
        else if (coundDownload>1000)
            s = "1K";
        else if (coundDownload>500)
            s = "500";
        else if (coundDownload>200)
            s = "200";
        else if (coundDownload>100)
            s = "100";
        else if (coundDownload>50)
            s = "50";
        else
            s="0 - 50";

        return s;
    }
}
