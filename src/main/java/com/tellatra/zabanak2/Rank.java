/*
 * Plain holder for one ranked user's details, score, cup count, network and follow flags, and two
 * maxima.
 */
package com.tellatra.zabanak2;

public class Rank {
    public int rank;
    public  String Name;
    public String id;
    public String Username;
    public  String image;
    public int score;
    public int cup;
    public boolean isNetworking = false;
    public boolean isFollow = false;
    public int maxDaily;
    public int maxDay;
}
