package com.jalnovo.wififiletransfer.utils;

import android.content.Context;

import java.util.ArrayList;

/**
 * State shared by the screens: the context that the fragments' newInstance records, and the paths
 * picked on each tab, which ProcessActivity zips and then clears.
 */
public class Constant {

    public static Context context;

    public static ArrayList<String> selectedImages = new ArrayList<String>();
    public static ArrayList<String> selectedVideos = new ArrayList<String>();
    public static ArrayList<String> selectedAudios = new ArrayList<String>();
    public static ArrayList<String> selectedAll = new ArrayList<String>();
}
