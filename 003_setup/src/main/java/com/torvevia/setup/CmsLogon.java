/*
 * Logs on to a CMS through the CrystalEnterprise session manager with credentials taken from the
 * command line, and reports the outcome as the process exit code. When a log file path is given,
 * it also queries the InfoStore for the number of matching processing servers, the search index
 * location and whether an object with a fixed CUID exists. Each of these results is written to the
 * file as a key=value line. The setters must run before Connect, which reads the stored fields.
 * The log writer is opened before Connect and flushed by Disconnect.
 */
package com.torvevia.setup;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;

import java.io.FileWriter;
import java.io.IOException;

public class CmsLogon  
{
	public static final long EXCEPTIONS_RETHROW = 1;
	public static final long EXCEPTIONS_LOG = 2;
	
	/**
	 * Holds the session between Connect and Disconnect; null means no session is held.
	 */
	private IEnterpriseSession mEntSession = null;
	
	private String msUser = null;
	private String msPassword = null;
	private String msServer = null;
	private String msAuthMode = null;

	/**
	 * Stays null when no log file path is given, which makes every writeLog call return at once.
	 */
	private FileWriter myFileWriter = null;

    
    public void SetUserName(String p_strUserName)
	{
		msUser = p_strUserName;
	}
    
    public void SetPassword(String p_strPassword)
	{
		msPassword = p_strPassword;
	}
    
    public void SetServer(String p_strServer)
	{
		msServer = p_strServer;
	}
    
    public void SetDatabase(String p_strDatabase)
	{
	}
    
    public void SetAuthenticationMode(String p_strAuthenticationMode)
	{
    	msAuthMode = p_strAuthenticationMode;
	}
    
    public String GetServer()
	{
		return msServer;
	}
   
     /**
      * Logs off any earlier session first, so a second call does not leave two sessions open.
      * Returns whether logon produced a session, and lets logon exceptions propagate to main.
      */
     public boolean Connect() throws Exception
	{
		Disconnect();
		mEntSession = CrystalEnterprise.getSessionMgr().logon(msUser, msPassword, msServer, msAuthMode);
		return (mEntSession != null);
	}

	/**
	 * Returns false if logoff or flush throws; if logoff throws, mEntSession keeps the old
	 * session and the log is still flushed.
	 */
	public boolean Disconnect() throws Exception
	{
		try {
			try {
				if (null != mEntSession) {
					mEntSession.logoff();
					mEntSession = null;
				}
			} finally {
				if ( null != myFileWriter) {
					myFileWriter.flush();
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
     
    /**
     * Returns without output when no session exists. Each helper catches its own SDKException and
     * falls back to its default of 0, an empty string or false, so one failed query does not stop
     * the rest of the report.
     */
    private void retrieveSearchServiceData() {
    	
    	if (null == mEntSession)
    		return;

    	try {

    		String checkCMSServer = mEntSession.getCMSName();
    		
    		writeLogLn("msServer=" + this.msServer);
    		writeLogLn("checkCMSServer=" + checkCMSServer);
    		IInfoStore myInfoStore = (IInfoStore)mEntSession.getService("InfoStore");
  	
    		if (null != myInfoStore) {
    			int numOfSearchServer = getNumberOfSearchServer(myInfoStore);
    			String indexDirectory = getIndexDirectory(myInfoStore);
       			boolean biarImported = isBiarImported(myInfoStore);
    			String numOfSearchServerText = "";
    			
    			// A count of 0 is written as "none"; for example, two servers gives
    			// "<<SS_SEARCH_SERVICE>>=2".
    			if (0 == numOfSearchServer) {
    				numOfSearchServerText = "none";
    			} else {
    				numOfSearchServerText = Integer.toString(numOfSearchServer);
    			}
    			
            	writeLogLn("<<SS_SEARCH_SERVICE>>=" + numOfSearchServerText);
            	writeLogLn("<<SS_INDEX_LOCATION>>=" + indexDirectory);
            	
            	String biarImportedText = "";
            	if (biarImported) {
            		biarImportedText = "done";
            	} else {
            		biarImportedText = "none";
            	}
            	writeLogLn("<<SS_BIAR_IMPORTED>>=" + biarImportedText);
    		} else {
    			writeLogLn("myInfoStore is null");
    		}
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception: " + e.getMessage());
		}
    }

	/**
	 * Needs a non-null path, and an empty string means no logging. If the FileWriter cannot be
	 * opened, the exception is printed and the writer stays null, so later log lines are dropped.
	 */
	private void setLogWriter(String p_strLogFile) {
		try {
			if (p_strLogFile.length() > 0)
				myFileWriter = new FileWriter(p_strLogFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void writeLog(String text) {
		if (myFileWriter == null)
			return;
		
		try {
			myFileWriter.write(text);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void writeLogLn(String text) {
		// Appends "\n" on every platform, so the file always uses LF line ends.
		text = text + "\n";
		writeLog(text);
	}
	
    private int getNumberOfSearchServer(IInfoStore myInfoStore) {
    	int numOfSearchServer = 0;
    	
    	try	{
    		// Counts system objects whose server kind is pjs and whose description is "Adaptive
    		// Processing Server", and logs the description of each. Returns 0 if the query throws.
    		IInfoObjects listPjsFiltered = myInfoStore.query("SELECT * FROM CI_SYSTEMOBJS WHERE SI_SERVER_KIND='pjs' AND SI_DESCRIPTION='Adaptive Processing Server'");
    		 numOfSearchServer = listPjsFiltered.size();
    		 writeLogLn("getNumberOfSearchServer=" + numOfSearchServer);
    		 for(int i=0; i < numOfSearchServer; i++) {
    			 IInfoObject myInfoObj = (IInfoObject) listPjsFiltered.get(i);
    			 String friendlyServerName = myInfoObj.getDescription();
    			 writeLogLn("friendlyServerName=" + friendlyServerName);
    			 
         		myInfoObj = null;
    		 }
    		listPjsFiltered = null;
    	} catch (SDKException e) {
    		e.printStackTrace();
    	}
    	
    	return numOfSearchServer;
    }
    
    private String getIndexDirectory(IInfoStore myInfoStore) {
    	String indexDirectory = "";
    	
    	try	{
    		IInfoObjects listApp = myInfoStore.query("SELECT * from CI_APPOBJECTS WHERE SI_PROGID='CrystalEnterprise.SearchApp'");
    		// Only the first matching application object is read. With no match, the method
    		// returns the empty string.
    		if (listApp.size() > 0) {
    			IInfoObject myInfoObj = (IInfoObject) listApp.get(0);
    			indexDirectory = myInfoObj.properties().getString("SI_LOCATION_OF_INDEX");
    			myInfoObj = null;
    			listApp = null;
    		}
    	} catch (SDKException e) {
    	    e.printStackTrace();
    	}
    	return indexDirectory;
    }

    private boolean isBiarImported(IInfoStore myInfoStore) {
    	boolean biarImported = false;
    	
    	try	{
    		int totalList = 0;
    		// The result is true exactly when the query returns at least one object with this
    		// CUID.
    		IInfoObjects listOfWhiteList = myInfoStore.query("SELECT * FROM CI_INFOOBJECTS WHERE SI_CUID='AWOPIo_JeCxGunKu6Ysys0k'");
    		 totalList = listOfWhiteList.size();
    		 if (totalList > 0) {
    			 biarImported = true;
    		 } else {
    			 biarImported = false;
    		 }
    		 listOfWhiteList = null;
    	} catch (SDKException e) {
    		e.printStackTrace();
    	}
    	return biarImported;
    }
    
    public static void main(String[] args)
	{
		// Fewer than four arguments prints the usage line and exits with -1. An optional fifth
		// argument is the log file path.
		if (args.length < 4)
		{
			System.out.println("usage: java -jar cmslogon.jar CMS UserName Password AuthMode [-LogFile]");
			System.exit(-1);
		}

		String strServer = args[0];
		String strUserName = args[1];
		String strPassword = args[2];
		String strAuthMode = args[3];
		String strLogFile = "";
		
		if (args.length > 4) {
			strLogFile = args[4];
		}

		CmsLogon mySDKLogon = new CmsLogon();
		mySDKLogon.SetUserName(strUserName);
		mySDKLogon.SetPassword(strPassword);
		mySDKLogon.SetServer(strServer);
		mySDKLogon.SetAuthenticationMode(strAuthMode);
		
	    mySDKLogon.setLogWriter(strLogFile);
		
		// Exit codes are 0 after a successful logon, -1 when logon returns no session, 1 for an
		// OCAFramework SDK exception and 2 for any other exception. The narrower catch clause has
		// to stay first.
		try
		{
			if (mySDKLogon.Connect())
			{
				// The search report runs only when a log file is given, because its results are
				// written nowhere else.
				if (strLogFile.length() > 0) {
					mySDKLogon.writeLogLn("//retrieveSearchServiceData begin");
					mySDKLogon.retrieveSearchServiceData();
					mySDKLogon.writeLogLn("//retrieveSearchServiceData end");
				}
				// Disconnect flushes the log writer, so buffered report lines reach the file
				// before System.exit ends the process. Its return value is ignored, so the exit
				// code stays 0 even if logoff fails.
				mySDKLogon.Disconnect();
				System.exit(0);
			}
			System.exit(-1);
		}
		catch (SDKException.OCAFramework p_oe)
		{
			System.exit(1);
		}
		catch (Exception p_e)
		{
			System.exit(2);
		}
	}
}
