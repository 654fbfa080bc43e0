/*
 * Holds a verb word with enable and select flags; the constructor sets the defaults.
 */
package com.tellatra.zabanak2;

public class Verb {
    public int id;
    public String word = "";
    public boolean enable=false;
    public boolean select=false;

    public Verb(){
        this.id=0;
        this.word="";
        this.enable=false;
        this.select=false;
    }
}
