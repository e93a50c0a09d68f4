package com.torvevia.setup.Configuration.Task4CMS;

import com.torvevia.setup.Configuration.CMS;
import com.torvevia.setup.Configuration.CMSTask;
import com.torvevia.setup.Configuration.ConfigurationDataHelper;
import com.torvevia.setup.Configuration.SetupLogger;
import com.torvevia.setup.Configuration.Taskable;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.pluginmgr.IPluginInfo;
import com.crystaldecisions.sdk.occa.pluginmgr.IPluginMgr;
import com.crystaldecisions.sdk.plugin.desktop.usergroup.IUserGroup;
import com.crystaldecisions.sdk.plugin.desktop.usergroup.IUserGroupAliases;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Creates a user group with a Windows NT alias. This runs only when condition is exactly "1".
 */
public class NTUserGroup extends CMSTask implements Taskable
{
  // Instance variables from the XML configuration file:
  private String condition;

  // From XML: ntUserGroupName = groupname
  // From XML: ntUserGroupDescription = groupdescription. 

  private String ntUserGroupName;
  private String ntUserGroupDescription;  

  /**
   * Creates the user group with a Windows NT alias.
   * All exceptions are caught here.
   */
  @Override
  public void runCMSSpecificTask()
  {
    SetupLogger.info("NTUserGroup-runCMSSpecificTask(): starts");
    if (condition.equals("1")) {
      SetupLogger.info("NTUserGroup-runCMSSpecificTask(): condition = 1");
    } else {      
      SetupLogger.warning("NTUserGroup-runCMSSpecificTask(): condition = 0, skipping");
      return;
    }
    
    // parameter check
    if (ntUserGroupName.length() == 0) {  
      // An empty group name ends the task before the CMS is contacted. The description is not
      // checked.
      SetupLogger.error("NTUserGroup-runCMSSpecificTask(): empty ntUserGroupName");
      return;
    }
    SetupLogger.info("NTUserGroup-runCMSSpecificTask(): ntUserGroupName        = " + ntUserGroupName);
    SetupLogger.info("NTUserGroup-runCMSSpecificTask(): ntUserGroupDescription = " + ntUserGroupDescription);

    try 
    {
      IInfoStore is = getInfoStore();
      IPluginMgr pluginMgr = is.getPluginMgr();
      IPluginInfo pluginInfo = pluginMgr.getPluginInfo("CrystalEnterprise.UserGroup");
      IInfoObjects objs = is.newInfoObjectCollection();

      // get the IUserGroup object, set name & description
      // The group exists only in this new collection until the final commit. Any return before the
      // commit creates nothing.
      IInfoObject iobj = objs.add(pluginInfo);
      IUserGroup ug = (IUserGroup) iobj;
      ug.setTitle(ntUserGroupName);
      ug.setDescription(ntUserGroupDescription);

      // add the "aliases" to the object
      IUserGroupAliases aliases = ug.getAliases();
      String aliasName;

      // a dotted server name is replaced by the local host name
      String hostName = CMS.getServer();
      if (hostName.indexOf('.') > -1) {
        try {
          hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ue) {
          SetupLogger.error("Plugins-runCMSSpecificTask(): [UnknownHostException] " + ue.getMessage());
          // Without a host name no alias can be built, so the group is never committed.
          return;
        }
      }
      
      // The Java escapes give two backslashes before the host and one before the group, e.g. host
      // "SRV1" and group "Admins" give "secWindowsNT:\\SRV1\Admins".
      aliasName = "secWindowsNT:\\\\" + hostName + "\\" + ntUserGroupName;
      SetupLogger.info("NTUserGroup-runCMSSpecificTask(): myAliasname = " + aliasName);
      aliases.addNew(aliasName, true);      
      is.commit(objs);
    } catch (SDKException e) {
      SetupLogger.error("Plugins-runCMSSpecificTask(): [SDKException] " + e.getMessage());
    } catch (Exception e) {
      SetupLogger.error("Plugins-runCMSSpecificTask(): [Exception] " + e.getMessage());
    }

  }

  /**
   * Initializes the task with the values retrieved from the XML configuration file.
   * 
   */
  public void init(Object args)
  {
    SetupLogger.info("NTUserGroup-init(): starts");
    if (!(args instanceof ConfigurationDataHelper)) {
      return; // maybe throw an exception / log an error
    }
    ConfigurationDataHelper params = (ConfigurationDataHelper) args;
    condition = params.getNodeValue("condition", ""); // this empty string is used as the default value
    // groupname and groupdescription have no defaults here.
    ntUserGroupName = params.getNodeValue("groupname");
    ntUserGroupDescription = params.getNodeValue("groupdescription");    
  }
  

}
