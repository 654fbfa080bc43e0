/*
 * Plain holder for a lesson entry: its name, lesson id, count and found flag.
 */
package com.tellatra.zabanak2;

public class Market_child {
    public  String Name;
    public int id_lesson;
    public int count;
    public boolean find=false;
}
