/*
 * Names the preference keys for the ad config, ad domain, config time, report flag, per-name
 * config backups and show-report rules, and stores them all through ADSharedPref. The later
 * methods are aliases over the earlier ones: saveSplashResponse and getAdUnitConfigJson share the
 * "adConfigNew" key, saveUpdateTime writes "adConfigTime", and getShowReportDelays decodes the
 * rule list. getString and putString give raw access to any key in the same file.
 */
package com.syvitia.android.ad.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SharedprefApi {

    public static void saveAdConfigTime(Context context, long time){
        ADSharedPref.saveLong(context, "adConfigTime", time);
    }
    public static void saveAdConfig(Context context, String config){
        ADSharedPref.saveString(context, "adConfigNew",config);
    }
    public static void saveAdDomain(Context context, String url){
        ADSharedPref.saveString(context, "ADDOMAIN", url);
    }

    public static int getIsReport(Context context) {
        // Defaults to 1 when nothing has been saved.
        return ADSharedPref.loadInt(context,"IS_REPORT", 1);
    }

    public static void saveIsReport(Context context, int isReport) {
        ADSharedPref.saveInt(context,"IS_REPORT",isReport);
    }

    public static long getAdConfigTime(Context context){
        return ADSharedPref.loadLong(context,"adConfigTime",0);
    }
    public static List<Integer> getReportShowAdRules(Context context) {
        List<Integer> list = new ArrayList<>();
        String key = "REPORT_SHOWAD_RULE";
        // Rules are stored joined by '#' with a leading '#', so [5, 30] becomes "#5#30". Splitting
        // gives "", "5" and "30", and the empty first token fails Integer.valueOf and is dropped
        // by the catch, leaving [5, 30]. A missing key reads as "", which gives an empty list, and
        // any non-numeric token is skipped silently.
        String value = ADSharedPref.loadString(context,key,"");
        String vals[] =  value.split("#");
        int count = vals.length;
        for (int i = 0; i < count; i++) {
            try {
                list.add(Integer.valueOf(vals[i]));
            } catch (Exception e) {

            }


        }
        return list;
    }
    public static void saveReportShowAdRules(Context context, List<Integer> list) {
        String key = "REPORT_SHOWAD_RULE";
        StringBuilder sb = new StringBuilder();
        // A null or empty list is stored as "", which reads back as an empty list. A null element
        // is appended as "null", which the reader drops.
        if (null != list && list.size() > 0) {
            for (Integer value : list) {
                sb.append("#");
                sb.append(value);
            }
        }
        ADSharedPref.saveString(context,key,sb.toString());
    }
    public static String getAdConfig(Context context){
        return ADSharedPref.loadString(context,"adConfigNew","");
    }
    public static String getAdDomain(Context context){
        return ADSharedPref.loadString(context,"ADDOMAIN","");
    }
    public static String getAdSplashList(Context context){
        return ADSharedPref.loadString(context,"adSplashList","");
    }
    public static String getAdConfigBackup(Context context,String name){
        // Each name gets its own key, so "home" uses "adConfigBackup_home" and a null name uses
        // "adConfigBackup_null".
        return ADSharedPref.loadString(context, "adConfigBackup_"+name,"");
    }
    public static void saveAdConfigBackup(Context context, String config,String name){
        ADSharedPref.saveString(context,"adConfigBackup_"+name,config);
    }

    /** Stores the unit configs answer (unit id to config, as JSON). */
    public static void saveSplashResponse(Context context, String response) {
        saveAdConfig(context, response);
    }

    public static String getAdUnitConfigJson(Context context) {
        return getAdConfig(context);
    }

    /** The head (ad domain) that self-served media URLs are relative to. */
    public static String getSplashResponse(Context context) {
        return getAdDomain(context);
    }

    /** When the configs were last fetched; 0 makes the next refresh run. */
    public static void saveUpdateTime(Context context, long time) {
        saveAdConfigTime(context, time);
    }

    /**
     * In this class only putString can write "adSplashList".
     */
    public static String getSelfSplashAdJson(Context context) {
        return getAdSplashList(context);
    }

    /** Seconds after a show at which the show is reported again (the server's show report rule). */
    public static List<Integer> getShowReportDelays(Context context) {
        return getReportShowAdRules(context);
    }

    /**
     * Reads and writes the same store as the named methods, so any of the keys above can be read
     * or overwritten through these.
     */
    public static String getString(Context context, String key) {
        return ADSharedPref.loadString(context, key, "");
    }

    public static void putString(Context context, String key, String value) {
        ADSharedPref.saveString(context, key, value);
    }
}
