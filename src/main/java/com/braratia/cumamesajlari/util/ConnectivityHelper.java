package com.braratia.cumamesajlari.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;

/**
 * Wraps the ConnectivityManager check used to decide whether the device is online.
 */
public class ConnectivityHelper {
    private Context context;

    public ConnectivityHelper(Context context) {
        this.context = context;
    }

    public boolean isOnline()
    {
        ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try
        {
            NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
            // An active network is enough; the hidden setting below is asked only without one.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                return true;
            }
            Class conmanClass = Class.forName(conMgr.getClass().getName());

            // Calls a hidden, non-public method through reflection; if it is missing or blocked,
            // the catch returns false.
            Method method = conmanClass.getDeclaredMethod("getMobileDataEnabled");
            // Make the method callable
            method.setAccessible(true);

            // get the setting for "mobile data"
            return (Boolean)method.invoke(conMgr);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }
}
