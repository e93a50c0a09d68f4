/*
 * Command-line installer step that logs on to a CMS through the enterprise SDK and can then import
 * a BIAR file into it. main reads the connection settings and import parameters from the arguments
 * and configures one wrapper instance through its setters. It then calls Connect and
 * CmsImportBiarFile, each in a retry loop, and finally Disconnect. The import works on the session
 * that Connect stored, and it reuses the info store once one has been fetched. Each outcome maps
 * to its own process exit code.
 */
package com.torvevia.setup;

import com.torvevia.sdk.biar.BiarEngineFactory;
import com.torvevia.sdk.biar.internal.BiarEngine;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.CommitMode;
import com.crystaldecisions.sdk.occa.infostore.ICommitResult;
import com.crystaldecisions.sdk.occa.infostore.ICommitWarning;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;

import java.util.HashMap;
import java.util.Iterator;

public class InstallEntSdkWrapper {
    /**
     * Bit flags combined into the constructor's attribute mask: LOG prints caught exceptions and
     * RETHROW lets them propagate. With neither set, the methods report a failure only by
     * returning false.
     */
    public static final long EXCEPTIONS_RETHROW             = 1L;
    public static final long EXCEPTIONS_LOG                 = 1L << 1;

    /**
     * Process exit codes returned by main; EXIT_GENERIC is both the starting value and the code
     * for any exception that escapes the main flow.
     */
    private static final int EXIT_SUCCESS          = 0;
    private static final int EXIT_GENERIC          = 2;
    private static final int EXIT_USAGE            = 3;
    private static final int EXIT_BADARGUMENT      = 4;
    private static final int EXIT_BADBIARFILE      = 5;
    private static final int EXIT_BADCMS           = 6;

    // SDK Member variables.
    private IEnterpriseSession      mEntSession     = null;
    /**
     * Fetched from the session on the first import and kept for later imports.
     */
    private IInfoStore              mInfoStore      = null;
    // EntSession parameters
    private String                  msUser          = null;
    private String                  msPassword      = null;
    private String                  msServer        = null;
    private String                  msAuthMode      = null;
    /**
     * Decides whether the plugin flag is OR-ed into the import options; main sets it true only
     * when the fifth argument is exactly "1".
     */
    private boolean                 mbCallPlugins   = true;

    /**
     * Mask of EXCEPTIONS_ flags, fixed at construction and checked in every catch block.
     */
    private long                    mnAttrs         = 0;
    /**
     * Name-to-value import parameters handed to importFromXML; when no parameter was set it stays
     * null, and null is passed.
     */
    private HashMap                 mBiarParams     = null;
    private boolean                 mbRethrowExceptions = false;

    //=================================================================
    //
    // public interface part
    //
    //=================================================================
    public InstallEntSdkWrapper (long nAttrs) {
        mnAttrs = nAttrs;
    }

    public void SetUserName(String name) {
        msUser = name;
    }
    public void SetPassword(String passwd) {
        msPassword = passwd;
    }
    public void SetServer(String server) {
        msServer = server;
    }
    public void SetDatabase(String db) {
        ;
    }
    public void SetAuthenticationMode(String mode) {
        msAuthMode = mode;
    }

    public void SetImportCallPlugins(boolean bCallPlugins) {
        mbCallPlugins = bCallPlugins;
    }

    public String GetServer() {
        return msServer;
    }

    // set BIAR import parameter (use before import)
    public boolean  SetBiarParameter    (String sName, String sValue) throws Exception {
        // The map is created on the first call; setting the same name again overwrites the earlier
        // value.
        Log         log = new Log("[InstallEntSdkWrapper.SetBiarParameter] ");
        try {
            if (mBiarParams == null)
                mBiarParams = new HashMap();
            mBiarParams.put(sName, sValue);
            return true;
        }
        catch (Exception e) {
            if ((mnAttrs & EXCEPTIONS_LOG) != 0)
                log.LogException(e);
            // throw exception if set in paramameters
            if ((mnAttrs & EXCEPTIONS_RETHROW) != 0)
                throw e;
        }
        return false;
    }

    public boolean  Connect             (boolean bThrowException) throws Exception {
        Log         log = new Log("[InstallEntSdkWrapper.Connect] ");
        try {
            // Any open session is closed first, so repeated calls during retries do not pile up
            // sessions.
            Disconnect();
            mEntSession = CrystalEnterprise.getSessionMgr().logon(msUser, msPassword, msServer, msAuthMode);
            // On success the configured server string is replaced by the name the CMS reports.
            msServer = mEntSession.getCMSName();
            return mEntSession != null;
        }
        catch (Exception e) {
            if ((mnAttrs & EXCEPTIONS_LOG) != 0)
                log.LogException(e);

            // if auto-retry mechanism is used, we only throw exception when
            // retry match is set to "our final"
            if (bThrowException)
                // throw exception if set in paramameters
                if ((mnAttrs & EXCEPTIONS_RETHROW) != 0)
                    throw e;
            log.Info("Connection failed, retrying");
        }
        return false;
    }

    public boolean  Disconnect          () throws Exception {
        Log         log = new Log("[InstallEntSdkWrapper.Disconnect] ");
        try {
            // With no session open this just returns true; the field is cleared only after logoff
            // returns.
            if (mEntSession != null) {
                mEntSession.logoff();
                mEntSession = null;
            }
            return true;
        }
        catch (Exception e) {
            if ((mnAttrs & EXCEPTIONS_LOG) != 0)
                log.LogException(e);
            // throw exception if set in paramameters
            if ((mnAttrs & EXCEPTIONS_RETHROW) != 0)
                throw e;
        }
        return false;
    }

    // import BIAR file to CMS
    // zPath is a path to existing BIAR file
    public boolean  CmsImportBiarFile   (String zPath, boolean bThrowException) throws Exception {
        Log         log = new Log("[InstallEntSdkWrapper.CmsImportFile] ");
        // Starts false, so the early return on a null import result and the catch path both report
        // failure.
        boolean     bSuccess = false;
        try {
            // open BIAR file
            BiarEngine  engine = BiarEngineFactory.newInstance().makeBiarEngine(mEntSession);
            // Base option mask for importFromXML; with plugins enabled the flag below is OR-ed in,
            // e.g. 0x100000 | 0x2000000 = 0x2100000.
            long         options = 0x100000L;

            if (mbCallPlugins)
            {
            	// IMPORT_CALL_PLUGINS
            	options = options | 0x2000000L;
            	log.Info("Setting IMPORT_CALL_PLUGINS to true. options value is " + options);
            }

            // Reads the BIAR at zPath through the current session; a null result counts as failure
            // and nothing is committed.
            BiarEngine.ImportResult importResult = engine.importFromXML(zPath, null, mBiarParams, options);
        	if(importResult == null)
            {
                return bSuccess;
            }
            // Commit list of objects to CMS
            if (mInfoStore == null )
                mInfoStore = (IInfoStore)mEntSession.getService("", "InfoStore");
            // Commits all imported objects in one call; the outcome is read from the returned
            // result, not from an exception.
            ICommitResult commitResult = mInfoStore.commit(importResult.getInfoObjects(), true, CommitMode.LENIENT);

            // Extract the fatal exception. If present, symptoms the import failed.
            Exception   fatalException = commitResult.getFatalException();
            if (fatalException != null) {
                // Thrown into this method's own catch, so it is logged and then either rethrown or
                // turned into a false return like any other failure.
                throw fatalException;
            }
            bSuccess = true;
            // Extract the warning(s)
            if (commitResult.getWarnings().size() >0) {
            	System.err.println("has warnings");
                Iterator it = commitResult.getWarnings().iterator();
                while(it.hasNext())
                {
                    ICommitWarning warning = (ICommitWarning) it.next();
                    System.out.println(warning.getCMSMessage());
                    bSuccess = false;
                }
            }
        }
        catch (Exception e) {
            if ((mnAttrs & EXCEPTIONS_LOG) != 0) {
                log.LogException(e);
                e.printStackTrace();
            }
            // if auto-retry mechanism is used, we only throw exception when
            // retry match is set to "our final"
            if (bThrowException)
                // throw exception if set in paramameters
                if ((mnAttrs & EXCEPTIONS_RETHROW) != 0)
                    throw e;
            bSuccess = false;
            log.Info("Import failed, retrying");
        }
        return bSuccess;
    }


    //=================================================================
    //
    // MAIN
    //
    //=================================================================
    public static void main (String args[]) {
        // Default exit code; each outcome below overwrites it.
        int     nRetCode = EXIT_GENERIC;
        Log     log = new Log("[InstallEntSdkWrapper.main] ");


        // Five positional arguments are required; the BIAR path is the optional sixth, and
        // name=value import parameters start at the seventh.
        if (args.length < 5) {
            log.Info("usage: java -jar InstallEntSdkWrapper.jar CMS UserName Password AuthMode CallPluginsFlag [BiarFile [arg1=value1 ...]]");
            System.exit(EXIT_USAGE);
            return;
        }

        String  csServer    = args[0];
        String  csUser      = args[1];
        String  csPassword  = args[2];
        String  csAuthMode  = args[3];
        String  csCallPlugins = args[4];
        String  csBiar      = null;
        if (args.length > 5)
            csBiar = args[5];

        log.Info("Connecting to CMS " + csServer + " as "    + csUser);

        // Only LOG is set, so the wrapper methods never rethrow here and failures come back as
        // false returns.
        InstallEntSdkWrapper   sdk = new InstallEntSdkWrapper(EXCEPTIONS_LOG);
        sdk.SetUserName(csUser);
        sdk.SetPassword(csPassword);
        sdk.SetServer(csServer);
        sdk.SetAuthenticationMode(csAuthMode);
        sdk.SetImportCallPlugins(csCallPlugins.equals("1"));

        log.Info("Setting IMPORT_CALL_PLUGINS to " + sdk.mbCallPlugins);

        try {
            for (int i = 6; i < args.length; i++) {
                String  csParam = args[i];
                int nPos = csParam.indexOf('=');
                // nPos <= 0 rejects both a missing '=' (-1) and an empty name ("=value");
                // splitting at the first '=' turns "a=b=c" into name "a" and value "b=c".
                if (nPos <= 0) {
                    log.Info("invalid argument: " + csParam);
                    System.exit(EXIT_BADARGUMENT);
                    return;
                }
                sdk.SetBiarParameter(  csParam.substring(0, nPos),
                                           csParam.substring(nPos + 1));
            }
            boolean bLoggedOn = false;
            // Up to ten logon attempts with a 30-second pause after each failure; only the tenth
            // attempt (i == 9) is allowed to rethrow.
            for (int i = 0; i < 10; i++) {
                if (sdk.Connect(i == 9)) {
                    bLoggedOn = true;
                    break;
                }
                Thread.sleep(30 * 1000);
            }

            if (bLoggedOn) {
                log.Info("Logged onto CMS " + csServer);
                // Logging on alone counts as success when no BIAR path was given.
                nRetCode = EXIT_SUCCESS;
                if (csBiar != null) {
                    boolean bImported = false;
                    // The import uses the same ten-attempt pattern on the session that was just
                    // opened.
                    for (int i = 0; i < 10; i++) {
                        if (sdk.CmsImportBiarFile(csBiar, i == 9)) {
                            bImported = true;
                            break;
                        }
                        Thread.sleep(30 * 1000);
                    }
                    if (bImported) {
                            nRetCode = EXIT_SUCCESS;
                            log.Info("BIAR File Imported successfully");
                    } else {
                        nRetCode = EXIT_BADBIARFILE;
                        log.Info("BIAR File could not be imported");
                    }
                }
            } else {
                nRetCode = EXIT_BADCMS;
                log.Info("Could not connect to CMS");
            }
            // Reached whether or not the logon and import succeeded, but skipped when an exception
            // escapes to the catch below.
            sdk.Disconnect();

        } catch (Exception e) {
            nRetCode = EXIT_GENERIC;
            log.LogException(e);
            e.printStackTrace();
        }
        System.exit(nRetCode);
    }
}
