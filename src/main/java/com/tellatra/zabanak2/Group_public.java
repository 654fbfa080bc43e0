/*
 * Holds one group's profile fields and tags, with a helper that cuts a tag down to the part before
 * its first hyphen for upload.
 */
package com.tellatra.zabanak2;

import android.util.Log;

public class Group_public {

    public int id;
    public  String name;
    public String about;
    public int isPublic;
    public  String image;
    public String price;

    public String tag1="";
    public String tag2="";

    public int countWords;
    public int internet_status;

    /**
     * Returns the text before the first '-', so "en-US" gives "en"; a string with no hyphen comes
     * back unchanged, and both paths log the result.
     */
    public String getTagFixForUpload(String str){
        String strResult=str;
        if (str.indexOf("-")!=-1){
            strResult = str.substring(0,str.indexOf("-"));
            Log.e("lllllog",strResult);
        }else {
            Log.e("lllllog",str);
        }
        return strResult;
    }
}
