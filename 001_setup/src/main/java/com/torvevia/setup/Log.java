/*
 * Prints messages to standard output after a prefix fixed per instance; for an exception only its
 * message is printed, and Print uses an empty prefix.
 */
package com.torvevia.setup;

public class Log {
	String					msPrefix			= null;
	
	public Log (String sPrefix) {
		msPrefix = sPrefix;
	}
	public void Info (String sMsg) {
		PrintMsg(sMsg);
	}
	public void LogException (Exception e) {
		PrintMsg("Exception: " + e.getMessage());
	}
	protected void PrintMsg (String sMsg) {
		System.out.println(msPrefix + sMsg);
	}
	static public void Print (String sMsg) {
		new Log("").Info(sMsg);
	}
}
