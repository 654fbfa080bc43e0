/*
 * Plain holder for a user's flash-card settings and counts: lengths, group ids, level, total, time
 * and ready.
 */
package com.tellatra.zabanak2;

public class User_Flash {
    public  int id;
    public String name;
    public long lenghTime;
    public int lenghSpeedMode;
    public int lenghLevel;
    public int lastGroupId;
    public int group;

    public int level;
    public int total;
    public int time;
    public int ready;
}
