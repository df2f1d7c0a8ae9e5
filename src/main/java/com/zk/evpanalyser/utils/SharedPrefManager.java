/*
 * Stores typed values in one private SharedPreferences file named after the app package, through a
 * lazily created instance shared by all callers. Each setter and clearPreferences use apply or
 * commit depending on the shared isInBackgroud flag, which starts true, so setInBackgroud(false)
 * must come first when a write should finish before the call returns. Each getter checks contains
 * first and returns a fixed fallback for a missing key.
 */
package com.zk.evpanalyser.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {


    private static SharedPrefManager mInstance;
    private SharedPreferences sharedpreferences;
    /**
     * True makes writes use asynchronous apply(); false makes them use commit(), which finishes
     * the write before returning.
     */
    private  boolean isInBackgroud =  true;

    private SharedPrefManager(Context context) {
        sharedpreferences= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            // Uses the application context so the instance holds no Activity; the context passed
            // on later calls is ignored.
            mInstance = new SharedPrefManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public void clearPreferences() {

        final SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.clear();
        if (isInBackgroud){
            editor.apply();
        }else {
            editor.commit();
        }
    }

    public void setInBackgroud(boolean isInBackgroud){
        this.isInBackgroud = isInBackgroud;
    }

    public void setBooleanForKey(Boolean value, String key){

        final SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(key, value);
        if (isInBackgroud){
            editor.apply();
        }else {
            editor.commit();
        }
    }

    public void setStringForKey(String value, String key){

        final SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        if (isInBackgroud){
            editor.apply();
        }else {
            editor.commit();
        }
    }

    public void setIntegerForKey(int value, String key){
        final SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(key, value);
        if (isInBackgroud){
            editor.apply();
        }else {
            editor.commit();
        }
    }


    public void setLongForKey(long value, String key){

        final SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong(key, value);
        if (isInBackgroud){
            editor.apply();
        }else {
            editor.commit();
        }
    }

    public Boolean getBooleanByKey(String key){

        if (sharedpreferences.contains(key)) {
            return sharedpreferences.getBoolean(key, false);
        }
        // A missing key and a stored false both give false.
        return false;
    }

    public String getStringByKey(String key){

        if (sharedpreferences.contains(key)) {
            return sharedpreferences.getString(key, "");
        }
        // A missing key gives null, so callers can tell it apart from a stored empty string.
        return null;
    }

    public int getIntegerByKey(String key){

        if (sharedpreferences.contains(key)) {
            return sharedpreferences.getInt(key, -1);
        }
        // A stored -1 looks the same as a missing key.
        return -1;
    }

    public long getLongByKey(String key){

        if (sharedpreferences.contains(key)) {
            return sharedpreferences.getLong(key, 0);
        }
        return 0;
    }
}
