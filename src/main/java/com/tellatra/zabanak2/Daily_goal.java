/*
 * Plain holder for a goal entry's name, count and image id, with no behavior.
 */
package com.tellatra.zabanak2;

public class Daily_goal {
    public String name;
    public int count;
    public int idImage;

}
