package com.torvevia.setup;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.sap.ci.ExceptionSerializer;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public class CmsLogon {
	public static final long EXCEPTIONS_RETHROW = 1;
	public static final long EXCEPTIONS_LOG = 2;
	// The CMS session
	private IEnterpriseSession mEntSession = null;
	// The user name
	private String msUser = null;
	// The password
	private String msPassword = null;
	// The name of the CMS
	private String msServer = null;
	// The authentication mode
	private String msAuthMode = null;

	private Locale mInstallLanguage = null;
    private FileWriter  myFileWriter = null;
    private static final String DEFAULT_FWM_CODE = "FWM 20000";

	//
	// 1. Set the name of the user you're connecting with:
	// e.g. Administrator
	//
	public void SetUserName(String user) {
		msUser = user;
	}

	//
	// 2. Set the password of the user you're connecting with:
	//
	public void SetPassword(String password) {
		msPassword = password;
	}

	//
	// 3. Set the CMS server name.
	//
	public void SetServer(String server) {
		msServer = server;
	}
	
	//
	// The database is not used; this does nothing.
	//
	public void SetDatabase( String database )
	{
		return;
	}
	
	//
	// 4. Set the authentication mode: this is the authentication provider to use:
	// e.g. secEnterprise, secLDAP, secWinAD
	//
	public void SetAuthenticationMode(String auth) {
		msAuthMode = auth;
	}

	public void SetInstallLanguage(Locale InstallLanguage) {
		mInstallLanguage = InstallLanguage;
	}

	//
	// Handy access method for purposes of displaying server name on the console
	//
	public String GetServer() {
		return msServer;
	}

	//
	// Call "Connect()" to log on to the CMS through the session manager
	// obtained from CrystalEnterprise.getSessionMgr().
	// Exceptions are logged to stderr and rethrown.
	// Return value: true for success, false otherwise
	//
	public boolean Connect() throws Exception {
		try {
			// Logs off any earlier session first, so calling Connect twice never leaves the first
			// session open. This also flushes the log file.
			Disconnect();
			mEntSession = CrystalEnterprise.getSessionMgr().logon(msUser, msPassword, msServer, msAuthMode);
			// Logon failures arrive as exceptions, so false only means logon returned no session.
			return (mEntSession != null);
		} catch (SDKException astException) {
			// SDK errors are reported in the install language. All other errors use the default
			// FWM code and no locale.
			ExceptionSerializer.outToStdErr(astException, mInstallLanguage);
			throw astException;
		} catch (Exception eException) {
			ExceptionSerializer.outToStdErr(eException, null, DEFAULT_FWM_CODE );
			throw eException;
		}
	}
	
	//
	// Does nothing if there's nothing to disconnect. Calls "logoff()"
	// on mEntSession and flushes the log file, even when logoff fails.
	// Returns true for success, false otherwise
	//
	public boolean Disconnect() {
		try {
			try {
				if ( mEntSession != null ) {
					mEntSession.logoff();
					// Cleared so that a second Disconnect does nothing.
					mEntSession = null;
				}
			} finally {
				if (null != myFileWriter)
				{
				    myFileWriter.flush( );
				}
			}
		} catch ( Exception eException ) {
			ExceptionSerializer.outToStdErr(eException, null, DEFAULT_FWM_CODE );
			// main ignores this result, so a failed logoff still exits with 0.
			return false;
		}
		
		return true;
	}
	
	private void retrieveSearchServiceData( )
	{
	    // With no session, no search service lines are written at all.
	    if ( null == mEntSession )
	    {
	        return;
	    }
	    
	    try
	    {
	    	// Both names are logged so the requested server can be compared with the name the
	    	// session reports.
	    	String checkCMSServer = mEntSession.getCMSName();
	    	writeLogLn( "msServer=" + msServer);
	    	writeLogLn( "checkCMSServer=" + checkCMSServer);
            IInfoStore myInfoStore = (IInfoStore)mEntSession.getService("InfoStore");
            if ( null != myInfoStore )
            {
                int nNumberOfSearchServer = getNumberOfSearchServer( myInfoStore );
                String sIndexDirectory = getIndexDirectory( myInfoStore );
                boolean bImported = isBiarImported( myInfoStore );
                String sValue = "";
                // A count of 0 is logged as "none", and 2 is logged as "2".
                sValue = 0 == nNumberOfSearchServer ? "none" : Integer.toString( nNumberOfSearchServer );
                writeLogLn( "<<SS_SEARCH_SERVICE>>=" + sValue );
                // This is an empty string when there is no SearchApp object or its query failed.
                sValue = sIndexDirectory;
                writeLogLn( "<<SS_INDEX_LOCATION>>=" + sValue );
                sValue = bImported ? "done" : "none";
                writeLogLn( "<<SS_BIAR_IMPORTED>>=" + sValue );
            }
            else
            {
                // error retrieving info store
                writeLogLn( "myInfoStore is null" );
            }
        }
        catch( com.crystaldecisions.sdk.exception.SDKException exception )
        {
            // Retrieval errors are only reported. main still disconnects and exits with 0.
            ExceptionSerializer.outToStdErr( exception, mInstallLanguage);
            exception.printStackTrace();
            System.out.println( "SDKException: " + exception.getMessage( ));
        }
        catch( Exception eException )
        {
            ExceptionSerializer.outToStdErr( eException, null, DEFAULT_FWM_CODE );
            eException.printStackTrace();
            System.out.println( "Exception: " + eException.getMessage( ));
        }
	}
	
	private void setLogWriter( String filename )
	{
	    
	    try
	    {
	        // An empty name means no log file, and writeLog then does nothing.
	        if ( filename.length( ) > 0 )
	        {
	            // Opening the file this way replaces any existing file with the same name.
	            myFileWriter = new FileWriter( filename );
	        }
	    }
	    catch( Exception eException )
	    {
	        ExceptionSerializer.outToStdErr( eException, null, DEFAULT_FWM_CODE );
	        eException.printStackTrace();
	    }
	}

	private void writeLog( String str )
	{
	    if ( null == myFileWriter )
	    {
	        return;
	    }

        try
	    {
	        myFileWriter.write( str );
	    }
	    catch( IOException eException )
	    {
	        ExceptionSerializer.outToStdErr( eException, null, DEFAULT_FWM_CODE );
	        eException.printStackTrace();
	    }
	}

	private void writeLogLn( String str )
	{
	    // The line ends with "\n" on every platform.
	    writeLog( str + "\n" );
	}

	
	/**
	 * returns the number of search servers this CMS has
	 */
	private int getNumberOfSearchServer( IInfoStore inInfoStore )
	{
	    int nNumberOfSearchServer = 0;
	    try
        {
            IInfoObjects infoObjects = inInfoStore.query( "SELECT * FROM CI_SYSTEMOBJS WHERE SI_SERVER_KIND='pjs' AND SI_DESCRIPTION='Adaptive Processing Server'" );
            // The count is set before the loop, so a failure while logging descriptions still
            // returns it. A failed query returns 0.
            nNumberOfSearchServer = infoObjects.size( );
            writeLogLn( "getNumberOfSearchServer=" + nNumberOfSearchServer );
            for ( int i = 0 ; i < nNumberOfSearchServer; ++i )
            {
                IInfoObject infoObj = (IInfoObject)infoObjects.get( i );
                String friendlyServerName = infoObj.getDescription();
                writeLogLn( "friendlyServerName=" + friendlyServerName);
                friendlyServerName = null;
            }
            infoObjects = null;	        
        }
        catch( com.crystaldecisions.sdk.exception.SDKException exception )
        {
            ExceptionSerializer.outToStdErr( exception, mInstallLanguage);

            exception.printStackTrace();
        }
	    return nNumberOfSearchServer; 
	}
	
	/**
	 *	returns the index directory, searching for the SearchApp site.
	 */
	private String getIndexDirectory( IInfoStore inInfoStore )
	{
	    String sLocationOfIndex = "";
	    try
        {
            IInfoObjects myInfoObjects = inInfoStore.query( "SELECT * from CI_APPOBJECTS WHERE SI_PROGID='CrystalEnterprise.SearchApp'" );
            
            // Only the first SearchApp object is read.
            if ( myInfoObjects.size( ) > 0 )
            {
                IInfoObject infoObject = (IInfoObject)myInfoObjects.get(0);
                sLocationOfIndex = infoObject.properties( ).getString( "SI_LOCATION_OF_INDEX" );
                
                infoObject               = null;
            }
            myInfoObjects            = null;
        }
        catch( com.crystaldecisions.sdk.exception.SDKException exception )
        {
            ExceptionSerializer.outToStdErr( exception, mInstallLanguage);

            exception.printStackTrace();
        }
        return sLocationOfIndex;
	}
	
	
	/**
	 *	returns whether the default biar file is imported or not,
	 *  by looking for an object with a known CUID.
	 */
	private boolean isBiarImported( IInfoStore inInfoStore )
	{
	    boolean bImported = false;
	    try
        {
            String sCuid = "AWOPIo_JeCxGunKu6Ysys0k";
            IInfoObjects infoObjects = inInfoStore.query( "SELECT * FROM CI_INFOOBJECTS WHERE SI_CUID='" + sCuid + "'" );
            // Any object with this CUID counts as imported. A failed query counts as not imported.
            if ( infoObjects.size( ) > 0 )
            {
                bImported = true;
            }
            
            infoObjects = null;
        }
        catch( com.crystaldecisions.sdk.exception.SDKException exception )
        {
            ExceptionSerializer.outToStdErr( exception, mInstallLanguage);

            exception.printStackTrace();
	    }
	    return bImported;
	}
	
	//
	// Entry point to the CmsLogon class
	//
	// Args:
	// args[0] CMS name
	// args[1] user name
	// args[2] password
	// args[3] authentication mode
	// args[4] log file (optional)
	// args[5] language code (optional)
	//
	public static void main(String[] args) {
	    String inserver = null;
	    String inuser = null;
	    String inpass = null;
	    String auth = null;
	    String filename= "";
	    String langcode = "";

		// Set before any logon so that it is in effect when Connect runs.
		System.setProperty("bobj.logon.errorcmslog", "true");
		
		// With fewer than four arguments the program exits with -1 before logging on.
		if (args.length < 4) {
			System.out.println("usage: java -jar cmslogon.jar CMS UserName Password AuthMode [LogFile] [LangCode]");
			System.exit(-1);
		}
		
		inserver = args[0];
		inuser = args[1]; 
		inpass = args[2]; 
		auth = args[3]; 
		if (args.length > 4)
		{
		    filename = args[4];
		}
		if (args.length > 5) 
		{
		    langcode = args[5];
		}
		
		// 1. Allocate an instance of "CmsLogon"
		CmsLogon goLogonCMS = new CmsLogon();
		// 2. Set logon name, password, server, authentication mode and log file
		goLogonCMS.SetUserName( inuser );
		goLogonCMS.SetPassword( inpass );
	    goLogonCMS.SetServer( inserver );
	    goLogonCMS.SetAuthenticationMode( auth );
	    goLogonCMS.setLogWriter( filename );
	    
	    Locale installlanguage = Locale.US;
	    // "zh_CN" and "zh_TW" map to the Chinese locales. Any other code is used as a language
	    // code, so "de" gives German; without one, US stays.
	    if ( langcode.equals( "zh_CN" ) )
	    {
	        installlanguage = Locale.SIMPLIFIED_CHINESE;
	    }
	    else if ( langcode.equals( "zh_TW" ) )
	    {
	        installlanguage = Locale.TRADITIONAL_CHINESE;
	    }
	    else if ( langcode.length( ) > 0 )
	    {
		    installlanguage = new Locale( langcode );
	    }
	    
	    goLogonCMS.SetInstallLanguage(installlanguage);
		
		//
		// Connect to the CMS, optionally log search service data, and disconnect.
		// The result is reported through the exit code.
		//
		try {
			// Exit codes: 0 when a session was obtained, -1 when logon returned no session, 1 for
			// an OCAFramework error, 3 for error FWB 00008, 2 for any other failure.
			if ( goLogonCMS.Connect() )
			{
                if ( filename.length( ) > 0 )
                {
                    goLogonCMS.writeLogLn( "//retrieveSearchServiceData begin" );
                    goLogonCMS.retrieveSearchServiceData( );
                    goLogonCMS.writeLogLn( "//retrieveSearchServiceData end" );
                }
                
				goLogonCMS.Disconnect();
				// Disconnect must run before exit: its flush is what writes the buffered log lines
				// to disk, because the writer is never closed.
				System.exit(0);
		    }
			else
			{
                System.exit( -1 );
			}
		} catch (com.crystaldecisions.sdk.exception.SDKException.OCAFramework astException) {
			// exit code 1
			System.exit(1);
		} catch (com.crystaldecisions.sdk.exception.SDKException astException) {
			// exit code 3 for error FWB 00008, otherwise 2
			if ( "FWB 00008".equals(astException.getErrorCodeString()))
			{
				System.exit(3);
			}
			else
			{
				System.exit(2);
			}
		} catch (Exception eException) {
			// exit code 2
			System.exit(2);
		}

	}
}
