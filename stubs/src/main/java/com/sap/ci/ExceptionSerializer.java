// Stand-in for the SDK (see stubs/ in README.md): prints an error as one line on stderr.
package com.sap.ci;

import com.crystaldecisions.sdk.exception.SDKException;

import java.util.Locale;

public class ExceptionSerializer {
    public static void outToStdErr(Exception e, Locale locale) {
        outToStdErr(e, locale, e instanceof SDKException ? ((SDKException) e).getErrorCodeString() : null);
    }

    public static void outToStdErr(Exception e, Locale locale, String errorCode) {
        System.err.println((errorCode == null ? "" : errorCode + ": ") + e.getMessage()
                + (locale == null || locale.toString().isEmpty() ? "" : " [" + locale + "]"));
    }
}
