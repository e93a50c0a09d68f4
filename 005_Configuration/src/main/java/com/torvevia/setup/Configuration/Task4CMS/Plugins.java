package com.torvevia.setup.Configuration.Task4CMS;

import com.torvevia.setup.Configuration.CMSTask;
import com.torvevia.setup.Configuration.ConfigurationDataHelper;
import com.torvevia.setup.Configuration.SetupLogger;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.pluginmgr.IPluginMgr;

/**
 * Adds the ePortfolio and CMC plugin objects, each only when its own flag is "1". Nothing happens
 * unless condition is "1".
 */
public class Plugins extends CMSTask
{
  // these values are parsed from the XML configuration file
  private String condition; 
  /**
   * Both flags stay false when init does not receive a ConfigurationDataHelper.
   */
  private boolean createEportfolio = false;
  private boolean createCrystalEnterpriseCMC = false;

  @Override
  public void runCMSSpecificTask()
  {
    if (condition.equals("1")) {
      SetupLogger.info("Plugins-runCMSSpecificTask(): condition = 1");
    }
    else {      
      SetupLogger.warning("Plugins-runCMSSpecificTask(): condition = 0, skipping");
      return;
    }
    
    SetupLogger.info("Plugins-runCMSSpecificTask(): starts");
    SetupLogger.info("Plugins-runCMSSpecificTask(): Eportfolio flag            = " + createEportfolio);
    SetupLogger.info("Plugins-runCMSSpecificTask(): CrsystalEnterpriseCMC flag = " + createCrystalEnterpriseCMC);

    try {
      IInfoStore is = getInfoStore();
      IPluginMgr pluginMgr = is.getPluginMgr();
      IInfoObjects objs = is.newInfoObjectCollection();

      if (createEportfolio) {
        // Each plugin has its own try block and collection. An SDK failure on ePortfolio is logged
        // and the CMC step still runs.
        try {
          objs.add(pluginMgr.getPluginInfo("CrystalEnterprise.ePortfolio"));
          is.commit(objs);
        } catch (SDKException se) {
          SetupLogger.error("Plugins-runCMSSpecificTask(): [SDKException, eportfilio] " + se.getMessage());
        }
      }
      if (createCrystalEnterpriseCMC) {
        try {
          objs = is.newInfoObjectCollection();
          objs.add(pluginMgr.getPluginInfo("CrystalEnterprise.CMC"));
          is.commit(objs);
        } catch (SDKException se) {
          SetupLogger.error("Plugins-runCMSSpecificTask(): [SDKException, ce.cmc] " + se.getMessage());
        }
      }
    } catch (SDKException e) {
      SetupLogger.error("Plugins-runCMSSpecificTask(): [SDKException] " + e.getMessage());
    } catch (Exception e) {
      SetupLogger.error("Plugins-runCMSSpecificTask(): [Exception] " + e.getMessage());
    }
  }

  /**
   * Initializes the task with the values retrieved from the XML configuration file.
   */
  
  public void init(Object args)
  {
    SetupLogger.info("Plugins-init(): starts");
    if (!(args instanceof ConfigurationDataHelper)) {
      return; // maybe throw an exception / log an error
    }
    ConfigurationDataHelper params = (ConfigurationDataHelper) args;

    // Only the exact value "1" sets a flag. The comparison is case-sensitive, and any other value
    // gives false.
    createEportfolio = params.getNodeValue("eportfolio").compareTo("1") == 0;
    createCrystalEnterpriseCMC = params.getNodeValue("crystalenterprise.cmc").compareTo("1") == 0;
    condition = params.getNodeValue("condition", ""); // this empty string is used as the default value
  }

}
