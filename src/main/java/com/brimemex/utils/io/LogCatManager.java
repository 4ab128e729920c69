/*
 * Writes an exception's full stack trace to the log at error level.
 */
package com.brimemex.utils.io;

import android.util.Log;

public class LogCatManager {

    public static void printLog(Exception e) {
        Log.e("Infoview", Log.getStackTraceString(e));
    }
}
