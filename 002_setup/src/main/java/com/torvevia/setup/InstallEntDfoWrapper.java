package com.torvevia.setup;

import com.torvevia.sdk.plugin.desktop.deploymentfile.IDeploymentFile;
import com.crystaldecisions.enterprise.ocaframework.idl.OCA.oca_abuse;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.CommitMode;
import com.crystaldecisions.sdk.occa.infostore.ICommitErrors;
import com.crystaldecisions.sdk.occa.infostore.ICommitResult;
import com.crystaldecisions.sdk.occa.infostore.ICommitResultInfo;
import com.crystaldecisions.sdk.occa.infostore.ICommitWarnings;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.infostore.IRenameRecord;
import com.crystaldecisions.sdk.occa.infostore.internal.CommitResultInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The <InstallEntDfoWrapper> will wrap functionalities required to install Enterprise Deployment Files (DFOs)
 * to CMS.
 */
@SuppressWarnings( "unchecked" )
public class InstallEntDfoWrapper
{
    public static final String ARG_AUTO_DELETE = "AutoDelete";

    /**
     * These are bit flags and may be combined, e.g. 0x3 both logs and rethrows.
     */
    public static final long  EXCEPTIONS_RETHROW    = 0x1; // rethrow to caller
    public static final long  EXCEPTIONS_LOG        = 0x2; // log exceptions

    // We use bit field to interpret the exit value.
    // If bit field number 3 is on, there is NO restart required after the script executes. If off, restart is required.
    public static final int   EXIT_BIT_FIELD_CMS_RESTART_NOT_REQUIRED = 0x08;
    /**
     * Success is just the no-restart bit. If that bit is cleared, the success value becomes 0.
     */
    public static final int   EXIT_SUCCESS          = EXIT_BIT_FIELD_CMS_RESTART_NOT_REQUIRED;
    private static final int  EXIT_GENERIC          = -2;
    private static final int  EXIT_USAGE            = -3;
    private static final int  EXIT_UPLOADFAILED     = -4;
    private static final int  EXIT_NODFOFILE        = -5;
    private static final int  EXIT_BADCMS           = -6;

    // Max wait time for CMS is 20 minutes.
    private static final int  CMS_WAIT_TIMEOUT      = 1200000;

    // Exception code that is left out of the aggregated commit messages.
    private static final int CMS_RESTART_REQUIRED_EXCEPTION_CODE = -2147418110;

    /**
     * Session to send requests to CMS Server
     */
    private IEnterpriseSession mEntSession = null;
    private IInfoStore mInfoStore = null;
    private boolean mReceivedCMSRestartMessage = false;

    /**
     * Logon Information for CMS use
     */
    private String msUser = null;
    private String msPassword = null;
    private String msServer = null;
    private String msAuthMode = null;

    /**
     * Behavior flags for controlling runtime exception/logging
     */
    private final long mnAttrs;

    /**
     * List of all available Deployment Files
     */
    private final Map<String, IDeploymentFile> mDepFiles = new HashMap<String, IDeploymentFile>();

    /**
     * @param nAttrs
     *           - Flags to control behavior
     *           - EXCEPTIONS_RETHROW - When an exception occurs, the exception is rethrown to the caller.
     *           - EXCEPTIONS_LOG - When an exception occurs, log it to the STDOUT for debugging before it is rethrown to the caller.
     */
    public InstallEntDfoWrapper (long nAttrs)
    {
        mnAttrs = nAttrs;
    }

    /**
     * Set User information used to connect to CMS
     *
     * @param sUser
     *           - the name of the user who is logging on to Enterprise (e.g. Administrator)
     */
    public void SetUserName(String sUser)
    {
        msUser = sUser;
    }

    /**
     * Set User information used to connect to CMS
     *
     * @param sPassword
     *           - the password of the user who is logging onto Enterprise
     */
    public void SetPassword(String sPassword)
    {
        msPassword = sPassword;
    }

    /**
     * set the server information used to connect to CMS
     *
     * @param sServer
     *           - The server information having the following format: CMS_NAME:CMS_PORT For example: cms-host.example:6400
     */
    public void SetServer(String sServer)
    {
        msServer = sServer;
    }

    /**
     * get the server being connected to.
     * @return server string
     */
    public String GetServer () { return msServer; }

    /**
     * Set the authentication mode used by the SDK to authenticate the user
     *
     * @param sAuthMode
     *           - The authentication mode having the following format: ChooseAuthentication:ChooseLogin For example:
     *           CmsName_AD_lite:GetADNameListByName_L_lite
     */
    public void SetAuthenticationMode(String sAuthMode)
    {
        msAuthMode = sAuthMode;
    }

    /**
     * Logon to the CMS. Store the session handle locally for future use.
     *
     * @param bRethrow
     *           - pass-in flag to override <EXCEPTIONS_RETHROW> attribute at class instantiation
     * @return - <true> if connection to CMS was successful
     *         - <false> connection to CMS failed
     */
    public boolean Connect (boolean bRethrow, IEnterpriseSession client) throws Exception
    {
        LogOutput con = new LogOutput ("[InstallEntDfoWrapper.Connect] ");

        try {
            if ( null != client ) {
                mEntSession = client;
            }
            else {
                // Any session this object opened earlier is logged off before a new logon, so only
                // one session is held at a time.
                Disconnect (client);
                con.Info ("Attempting to LogOn...");
                mEntSession = CrystalEnterprise.getSessionMgr ().logon (msUser, msPassword, msServer, msAuthMode);
            }

            // In the case where the input is the simple cms:port name, CMS Name will be set to something else. Therefore,
            // setting the msServer here to ensure that the name is successfully fully resolved.
            msServer = mEntSession.getCMSName ();
            mInfoStore = (IInfoStore)mEntSession.getService ("", "InfoStore");

            // The return is true once the session and the InfoStore were both obtained without an
            // exception.
            return (mEntSession != null);
        } catch (Exception se) {
            if ( (mnAttrs & EXCEPTIONS_LOG) != 0 ) {
                con.LogException (se);
            }

            // Both the argument and the EXCEPTIONS_RETHROW attribute must allow it. run builds the
            // object with EXCEPTIONS_LOG only, so nothing is rethrown there.
            if ( bRethrow && (mnAttrs & EXCEPTIONS_RETHROW) != 0 ) {
                throw se;
            }
            else {
                con.Info ("Connection Failed. Please retry...");
            }

            return false;
        }
    }

    /**
     * Logoff from the CMS and ultimately destroy the current session.
     */
    private void Disconnect (IEnterpriseSession client) throws Exception
    {
        LogOutput con = new LogOutput ("[InstallEntDfoWrapper.Disconnect] ");

        // A session that came from the caller is never logged off here. Its owner is responsible
        // for it.
        if ( null != client ) {
            return;
        }

        try {
            if (mEntSession != null) {
                mEntSession.logoff();
                mEntSession = null;
                mInfoStore = null;
                con.Info("LogOff Success");
            }
        } catch (Exception se) {
            if ( (mnAttrs & EXCEPTIONS_LOG) != 0 ) {
                con.LogException (se);
            }

            if ( (mnAttrs & EXCEPTIONS_RETHROW) != 0 ) {
                throw se;
            }
        }
    }

    /**
     * Initialize the list of Deployment Files currently in CMS DB.
     */
    private void InitDepFiles () throws SDKException
    {
        LogOutput con = new LogOutput ("[InstallEntDfoWrapper.InitDepFiles] ");
        int nLastID = 0;

        try {
            // The query is paged by ID. Each pass asks only for rows above the last ID seen, and
            // the loop ends only when a pass returns no rows.
            while ( true ) {
                String SQLCMD = "select si_name, si_id, si_cuid, si_parentid, si_obtype from ci_systemobjects,ci_appobjects,ci_infoobjects"
                        + " where (si_parentid = 66) and (si_obtype = 66) and si_id > " + nLastID;

                IInfoObjects oDepFiles = mInfoStore.query(SQLCMD);

                if ( oDepFiles.size() == 0 ) {
                    break;
                }

                for ( Iterator itFiles = oDepFiles.iterator(); itFiles.hasNext(); ) {
                    IInfoObject oFile = (IInfoObject)itFiles.next();
                    // Entries are keyed by title. A later object with the same title replaces the
                    // earlier one.
                    mDepFiles.put (oFile.getTitle (), (IDeploymentFile)oFile);
                    nLastID = oFile.getID();
                }
            }
        } catch (SDKException sdkex) {
            // A query failure is logged and thrown, so no upload goes on with a partial view.
            con.LogException (sdkex);
            throw sdkex;
        }
    }

    /**
     * Upload multiple Deployment files to CMS
     *
     * @param oFiles
     *           - List of Deployment Files(DFOs) to be processed
     * @param bDeleteAfter
     *           - flag to indicate if the file should be deleted after it has been uploaded successfully.
     *           - true: delete after upload
     *           - false: do not delete after upload
     * @return
     *           - <True> if all uploads succeeded
     *           - <False> if any of the uploads failed.
     */
    public boolean UploadDFOs (List<String> oFiles, boolean bDeleteAfter) throws Exception
    {
        LogOutput con = new LogOutput ("[InstallEntDfoWrapper.UploadDFOs] ");

        // Initialize the list of files in CMS
        InitDepFiles();

        try {
            // Process each file
            boolean bReturn = true;

            for ( String sFile : oFiles ) {
                // Without EXCEPTIONS_RETHROW, a failed file returns false and the rest are still
                // tried. With it, the first failure ends the loop.
                if ( !UploadDFO (sFile, bDeleteAfter) ) {
                    bReturn = false;
                }
            }

            return bReturn;
        } catch (Exception se) {
            con.Info("UploadDFOs Failed");

            if ( (mnAttrs & EXCEPTIONS_LOG) != 0 ) {
                con.LogException (se);
            }

            // The exception is rethrown only when EXCEPTIONS_RETHROW is set. Otherwise control
            // falls through and the call returns false.
            if ( (mnAttrs & EXCEPTIONS_RETHROW) != 0 ) {
                throw se;
            }
        }

        return false;
    }

    /**
     * Upload a single Deployment File to the CMS
     *
     * @param sFileName
     *           - The file(DFO) to be processed
     * @param bDeleteAfter
     *           - flag to indicate if the file should be deleted after it has been uploaded successfully.
     *           - true: delete after upload
     *           - false: do not delete after upload
     */
    public boolean UploadDFO (String sFileName, boolean bDeleteAfter) throws Exception
    {
        LogOutput con = new LogOutput ("[InstallEntDfoWrapper.UploadDFO] ");

        try {
            // I need to keep the state of all the existing Deployment Files locally for uniqueness instead of querying over
            // and over for each file
            // If the file already exist, get the existing entry
            File f = new File (sFileName);
            IInfoObjects DFO_IO_COL = mInfoStore.newInfoObjectCollection ();
            // The lookup uses the bare file name, not the path. A file that matches an existing
            // CMS object updates that object rather than adding a new one.
            IDeploymentFile oDepFile = mDepFiles.get (f.getName ());

            // Find out if file exist in the CMS
            if ( oDepFile == null ) {
                oDepFile = (IDeploymentFile)DFO_IO_COL.add ("DeploymentFile");
            }
            else {
                DFO_IO_COL.add (oDepFile);
            }

            // Name the file accordingly
            oDepFile.setTitle (f.getName ());

            // Assign the DFO val.

            oDepFile.setDFOContentFromFile (sFileName);
            // The collection holds exactly one object, so each file is committed on its own. One
            // failure does not undo files that were already uploaded.
            ICommitResult oResult = mInfoStore.commit (DFO_IO_COL, false, CommitMode.STRICT);

            if ( null == oResult.getFatalException () ) {
                ICommitErrors oErrors = oResult.getErrors ();

                // Errors fail the upload even when there is no fatal exception. Warnings alone
                // still count as success.
                if ( null != oErrors && oErrors.size () > 0 ) {
                    throw new Exception (GenerateAggregatedMessage (oResult));
                }

                ICommitWarnings oWarnings = oResult.getWarnings ();

                if ( null != oWarnings && oWarnings.size() > 0) {
                     con.Info("UploadDFO Success with Warnings [" + sFileName + "]");
                     con.Info(GenerateAggregatedMessage(oResult));
                     // If the CMS needs to be restarted after an install, we have one return code at the end. The method only keeps the most
                     // recent event so if the last upload did not result in the CMS requiring a restart then we will tell the user everything
                     // going well. Let's keep track of the last upload result then and whether a CMS restart is required or not. We don't want
                     // to reset the result to false so that we end up notifying that a CMS restart is required if at least one upload requested
                     // so.
                     mReceivedCMSRestartMessage = mReceivedCMSRestartMessage || HasRestartMessage (oWarnings);
                }
                else {
                    con.Info("UploadDFO Success [" + sFileName + "]");
                }

                // The map is updated only after a successful commit. Another file with the same
                // name later in this run then updates this object.
                mDepFiles.put (oDepFile.getTitle (), oDepFile);

                // File has been uploaded so delete the file if requested by the user
                if ( bDeleteAfter ) {
                    // The local file is removed only after its commit has succeeded.
                    f.delete ();
                }

                return true;
            }

            throw new Exception (GenerateAggregatedMessage(oResult));
        } catch (Exception se) {
            con.Info("UploadDFO Failed [" + sFileName + "]");

            if ( (mnAttrs & EXCEPTIONS_LOG) != 0 ) {
                con.LogException (se);
            }

            if ( (mnAttrs & EXCEPTIONS_RETHROW) != 0 ) {
                throw se;
            }
        }

        return false;
    }

    /**
     * Searches through a list of warnings during the upload process to determine whether one of these warnings indicates that
     * a restart of CMS is required or not.
     * @param warnings The list of warnings to inspect. These should be type of ICommitResultInfo.
     * @return true if the list of warnings includes the one pertaining to the CMS restart, false otherwise.
     */
    private boolean HasRestartMessage (ICommitWarnings warnings)
    {
        for (Object o : warnings) {
            if (!(o instanceof CommitResultInfo)) continue;

            // Grab the exception
            CommitResultInfo commitResultInfo = (CommitResultInfo)o;
            SDKException ex = commitResultInfo.getException();
            if (ex == null) continue;

            // Grab the cause as the exception
            Throwable t = ex.getCause();
            // Each warning is followed down a chain: the CommitResultInfo, then its SDKException,
            // then the oca_abuse cause, then the message array. A warning that breaks the chain at
            // any step is skipped rather than treated as an error.
            if (!(t instanceof oca_abuse)) continue;

            // Grab messages array from exception
            oca_abuse abuse = (oca_abuse)t;
            if (abuse.messages == null) continue;

            // Loop over messages and return true if we see a message that indicates we need to restart CMS.
            for (int i = 0; i < abuse.messages.length; ++i)
            {
                // The message id is compared as it stands. Any single message carrying it marks
                // the whole warning list as needing a restart, so the search stops there.
                if (abuse.messages[i].msgId().msgId == 47378) {
                    return true;
                }
            }
        }

        return false;
    }

    private String GenerateAggregatedMessage (ICommitResult oResult)
    {
        StringBuilder sbMsg = new StringBuilder ();

        Exception e = oResult.getFatalException ();

        if ( e != null ) {
            sbMsg.append (e.getMessage ());
        }

        List oErrors = oResult.getErrors ();

        if ( null != oErrors && oErrors.size () > 0 ) {
            // Each section after the first is separated by a newline. A result with no fatal
            // exception, errors, warnings or renames yields an empty string.
            if ( sbMsg.length () > 0 ) {
                sbMsg.append ('\n');
            }

            sbMsg.append ("Error(s):");
            GenerateAggregatedMessage (sbMsg, oErrors);
        }

        List oWarnings = oResult.getWarnings ();

        if ( null != oWarnings && oWarnings.size () > 0 ) {
            if ( sbMsg.length () > 0 ) {
                sbMsg.append ('\n');
            }

            sbMsg.append ("Warning(s):");
            GenerateAggregatedMessage (sbMsg, oWarnings);
        }

        List oRenames = oResult.getRenameResults ();

        if ( null != oRenames && oRenames.size () > 0 ) {
            if ( sbMsg.length () > 0 ) {
                sbMsg.append ('\n');
            }

            sbMsg.append ("Rename Record(s):");

            for ( Iterator i = oRenames.iterator (); i.hasNext (); ) {
                IRenameRecord oRename = (IRenameRecord)i.next ();

                // Each rename record starts a new line only when there is more than one. A single
                // record stays on the header line.
                if ( sbMsg.length () > 0 && oRenames.size () > 1 ) {
                    sbMsg.append ('\n');
                }

                sbMsg.append (String.format ("  ID=[%d]; CUID=[%s]; Old Name=[%s]; New Name=[%s]", oRename.getID (), oRename.getCUID (),
                                             oRename.getOldName (), oRename.getNewName ()));
            }
        }

        return sbMsg.toString ();
    }

    private void GenerateAggregatedMessage (StringBuilder sbMsg, List oResults)
    {
        for ( Iterator i = oResults.iterator (); i.hasNext (); ) {
            ICommitResultInfo oResult = (ICommitResultInfo)i.next ();
            String sMsgId = "";
            String sExceptionMsg = "";

            // As with renames, a lone result follows its header on the same line, e.g. "Error(s):
            // Message=[...]; ...". Several results get one line each.
            if ( sbMsg.length () > 0 && oResults.size () > 1 ) {
                sbMsg.append ('\n');
            }

            if ( oResult.getErrorCodeString () != null && !oResult.getErrorCodeString ().equalsIgnoreCase ("") ) {
                sMsgId = " Error Code String=[" + oResult.getErrorCodeString () + "];";
            }
            // This code is left out of the text. Error code strings and messages are still
            // included.
            if ( oResult.getExceptionCode() != CMS_RESTART_REQUIRED_EXCEPTION_CODE ) {
                sExceptionMsg = " Exception Code=[" + oResult.getExceptionCode() + "];";
            }
            sbMsg.append (String.format ("  Message=[%s];%s%s Affected Object IDs=%s", oResult.getCMSMessage (), sExceptionMsg, sMsgId, oResult.getIDs ()));
        }
    }

    /**
     * Main entry-point for debugging
     */
    public static void main (String[] args)
    {
        int nReturn = run(args, null);
        // Only this entry point exits the JVM. run returns the code so embedding callers keep
        // running.
        System.exit(nReturn);
    }
     
    /**
     * Calls Main entry-point for calling InstallEntDfoWrapper directly or black box entry-point for scriptable
     * ****NOTE***** Do not use System.exit on the blackbox call.
     */
    public static int run(String[] args, IEnterpriseSession client) {
        int nReturn;
        LogOutput con = new LogOutput ("[InstallEntDfoWrapper.main] ");

        // Four logon arguments plus at least one more are required. That extra argument may be
        // just AutoDelete, which leaves no files.
        if ( args.length < 5 ) {
            con.Info ("usage: java -jar InstallEntDfoWrapper.jar CMS UserName Password AuthMode [AutoDelete] <deployment files directory ...>");
            nReturn = EXIT_USAGE;
        }
        else {
            int nArgs = 0;
            String sCMS = args[nArgs++];
            String sUser = args[nArgs++];
            String sPassword = args[nArgs++];
            String sAuthMode = args[nArgs++];
            
            // An empty CMS string or a lone ":" is rejected before any logon attempt.
            if (sCMS == null || "".equals(sCMS) || ":".equals(sCMS)) {
            	con.Info("No CMS detected: CMS[" + sCMS + "]. Exiting now.");
                nReturn = EXIT_BADCMS;
            }
            else {
            	
                List sFiles = new ArrayList ();
                boolean bAutoDelete = false;

            	for ( ; nArgs < args.length; ++nArgs ) {
	                String sArg = args[nArgs];

	                // AutoDelete is matched case-insensitively anywhere after the logon arguments.
	                // It applies to every file, including those from earlier directories.
	                if ( sArg.equalsIgnoreCase (ARG_AUTO_DELETE) ) {
	                    con.Info ("AutoDelete option is ENABLED");
	                    bAutoDelete = true;
	                    continue;
	                }

	                File d = new File (sArg);

	                // If the current argument is a directory add all its contents as DFO files to upload
	                if ( d.isDirectory () ) {
	                    File[] entries = d.listFiles ();

	                    for ( int nFile = 0; nFile < entries.length; ++nFile ) {
	                        // Only process files.
	                        if ( entries[nFile].isFile () ) {
	                            String sFile = entries[nFile].toString ();

	                            if ( null != sFile ) {
	                                sFiles.add (sFile);
	                                con.Info ("File [" + sFile + "]");
	                            }
	                        }
	                    }
	                }
	                else {
	                    // Not a directory.. WARN about this.
	                    con.Info("WARNING!  NOT a directory [" + d.toString () + "]");
	                }
	            }

	            con.Info ("Connecting to CMS [" + sCMS + "] as [" + sUser + "]...");

	            InstallEntDfoWrapper oObj = new InstallEntDfoWrapper (InstallEntDfoWrapper.EXCEPTIONS_LOG);

	            oObj.SetServer (sCMS);
	            oObj.SetUserName (sUser);
	            oObj.SetPassword (sPassword);
	            oObj.SetAuthenticationMode (sAuthMode);

	            try {
	                // Log on to the CMS. Note: Connect (false...) will cause all exceptions to be suppressed. Therefore Connect will
	                // never throw.
	        		boolean bConnected = false;
	                // Only log on to the CMS if a session was not passed in to us
	                // We tolerate exceptions on the Connect API only. In the case of a failed connect, we can at least report the
	                // situation back to the caller. This does mean that the onus is on the caller to ensure that the session is valid.
	                // If a session is passed in but it has already closed, this wrapper cannot be responsible to ignore that issue.
	                // The call to UploadDFO will throw an exception because of the use of an invalid session. We will be able to tell
	                // the caller about this bad session but will not know how to fix it.

    			long finalTime = System.currentTimeMillis() + CMS_WAIT_TIMEOUT;
        		
        		do {
        			// Connect(false, ...) never rethrows, so a failed attempt just returns false.
        			// With a supplied client there is no logon, but the session lookup is still
        			// retried.
        			bConnected = oObj.Connect (false, client);
        			if(!bConnected) {
        				// Waits 30 s between attempts until the 20-minute deadline passes, which
        				// gives about 40 attempts. The deadline is checked after the sleep.
        				Thread.sleep(30000);
        			}
        		} while ((!bConnected) && (System.currentTimeMillis() < finalTime ));
        		
	                if ( bConnected ) {
                    con.Info ("Connection Success.  Logged onto CMS [" + sCMS + "].");

                    // With no files to upload, the connection is still made. The result is then
                    // EXIT_NODFOFILE rather than success.
                    if ( sFiles.isEmpty () ) {
                        // No deployment files specified to upload or the system was passed in without cms to connect to because it
                        // happened in local mode.
                        nReturn = EXIT_NODFOFILE;
                        con.Info ("No action taken. No deployment files available.");
                    }
                    else if ( !oObj.UploadDFOs (sFiles, bAutoDelete) ) {
                        // Something went wrong with the upload.
                        nReturn = EXIT_UPLOADFAILED;
                        con.Info ("Failure detected for one or more of the deployment files uploaded.");
                    }
                    else {
                        // We have successfulled uploaded all files.
                        nReturn = EXIT_SUCCESS;
                        con.Info ("Success. All deployment files uploaded.");
                    }
	                }
	                else {
	                    nReturn = EXIT_BADCMS;
	                    con.Info("Connection Failed. Could not connect to CMS [" + sCMS + "].");
	                }

	                // Log off from the CMS
	                oObj.Disconnect (client);
	            }
	            catch (Exception e) {
	                nReturn = EXIT_GENERIC;
	                con.LogException (e);
	                e.printStackTrace();
	            }

	            // Clear EXIT_BIT_FIELD_CMS_RESTART_NOT_REQUIRED if there is a message telling us to restart the CMS.
	            // In that case we rely on the calling script to restart the CMS.
	            if (oObj.mReceivedCMSRestartMessage)
	                nReturn &= ~EXIT_BIT_FIELD_CMS_RESTART_NOT_REQUIRED;
            }
        }
        
        return nReturn;
    }

}
