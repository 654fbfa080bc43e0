/*
 * Plain holder for a word's id, segment, quality and translation.
 */
package com.tellatra.zabanak2;

public class Word {
    public int id;
    public String segment;
    public String quality;
    public String translation;
}
