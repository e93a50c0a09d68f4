/*
 * Base class for tasks that act on the CMS. A call to run goes through execute to the subclass's
 * runCMSSpecificTask. Every info store a subclass gets comes from the shared static CMS logon.
 */
package com.torvevia.setup.Configuration;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.plugin.desktop.server.IServer;

/**
 * A task that works on the CMS: runs its runCMSSpecificTask.
 */
public abstract class CMSTask implements Taskable
{
	public abstract void runCMSSpecificTask();

	public void execute()
	{
		runCMSSpecificTask();
	}

	public void run()
	{
		execute();
	}

	/**
	 * The first call in a process triggers the logon and its retries.
	 */
	protected IInfoStore getInfoStore() throws SDKException
	{
		return CMS.getInfoStore();
	}

	protected void enableAllServers() throws SDKException
	{
		IInfoStore is = getInfoStore();
		// Parent 16 holds the server objects. Each one is changed in memory first and written in a
		// single commit, and nothing is stored without that commit.
		IInfoObjects servers = is.query("SELECT * FROM CI_SYSTEMOBJECTS WHERE SI_PARENTID=16");
		for (int i = 0; i < servers.size(); i++)
		{
			((IServer) servers.get(i)).setDisabled(false);
		}
		SetupLogger.info("CMSTask-enableAllServers(): enabling " + servers.size() + " servers");
		is.commit(servers);
	}
}
