/*
 * Writes log lines to standard output, each preceded by the prefix fixed at construction;
 * exception entries print the exception's toString inside brackets.
 */
package com.torvevia.setup;

public class LogOutput
{
    String msPrefix = null;

    public LogOutput(String sPrefix) { msPrefix = sPrefix; }

    public void Info (String sMsg)
    {
        PrintMsg (sMsg);
    }

    public void LogException (Exception e)
    {
        PrintMsg ("Exception: [" + e.toString () + "].");
    }

    protected void PrintMsg (String sMsg)
    {
        System.out.println (msPrefix + sMsg);
    }

    static public void Print (String sMsg)
    {
        // The empty prefix makes the printed line exactly the given message.
        LogOutput con = new LogOutput ("");
        con.Info(sMsg);
    }
}
