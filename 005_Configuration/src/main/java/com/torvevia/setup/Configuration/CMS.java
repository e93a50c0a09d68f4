/*
 * Keeps one CMS logon in static fields, shared by every task in the process. setLogon stores the
 * credentials, and getInfoStore logs on at its first call and caches the session and info store.
 * logoff drops both, so the next getInfoStore logs on again. setLogon has to run before the first
 * getInfoStore, or the logon is made with null values.
 */
package com.torvevia.setup.Configuration;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;

/**
 * The CMS that the tasks work on: logs on at the first use of its info store.
 */
public class CMS
{
	private static String server;
	private static String user;
	private static String password;
	private static String authentication;
	private static IEnterpriseSession session;
	private static IInfoStore infoStore;

	public static void setLogon(String aServer, String aUser, String aPassword, String anAuthentication)
	{
		server = aServer;
		user = aUser;
		password = aPassword;
		authentication = anAuthentication;
	}

	public static String getServer()
	{
		return server;
	}

	/**
	 * Tries CONNECTION_RETRY logons CONNECTION_WAIT ms apart, then throws the last failure.
	 */
	public static IInfoStore getInfoStore() throws SDKException
	{
		// i counts attempts, and the loop is skipped when a store is cached. With a retry count of
		// 3, failures one and two each sleep CONNECTION_WAIT and the third is thrown.
		for (int i = 1; infoStore == null; i++)
		{
			try
			{
				SetupLogger.info("CMS-getInfoStore(): logging on to " + server + " as " + user);
				session = CrystalEnterprise.getSessionMgr().logon(user, password, server, authentication);
				// If getService fails after a logon, infoStore stays null and the next pass logs
				// on again.
				infoStore = (IInfoStore) session.getService("InfoStore");
			}
			catch (SDKException e)
			{
				SetupLogger.error("CMS-getInfoStore(): [SDKException] " + e.getMessage());
				if (i >= InstallConstants.CONNECTION_RETRY)
				{
					throw e;
				}
				try
				{
					Thread.sleep(InstallConstants.CONNECTION_WAIT);
				}
				catch (InterruptedException ie)
				{
				}
			}
		}
		return infoStore;
	}

	public static void logoff()
	{
		if (session != null)
		{
			session.logoff();
			SetupLogger.info("CMS-logoff(): logged off " + server);
		}
		// Both are cleared even when no session existed, so a later call always starts a new
		// logon.
		session = null;
		infoStore = null;
	}
}
