/*
 * Holds one host's profile text fields, photo list and version; the constructor sets every string
 * to empty, the list to a new empty list and version to 0, so no field starts null.
 */
package com.pribevan.mars.RealTimeVoice;

import java.util.ArrayList;

public class HostInfo
{
    public HostInfo()
    {
        height = "";
        weight = "";
        measurements = "";
        like = "";
        area = "";
        loverType = "";
        signature = "";
        photoList = new ArrayList<String>();
        version = 0;
    }

    public String height;
    public String weight;
    public String measurements;
    public String like;
    public String area;
    public String loverType;
    public String signature;
    public ArrayList<String> photoList;
    public int version;
}
