package com.torvevia.setup.Configuration.Task4CMS;

import com.torvevia.setup.Configuration.CMSTask;
import com.torvevia.setup.Configuration.ConfigurationDataHelper;
import com.torvevia.setup.Configuration.SetupLogger;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.pluginmgr.IPluginMgr;
import com.crystaldecisions.sdk.plugin.desktop.licensekey.ILicenseKey;

/**
 * Adds one license key object to the CMS, using the "key" configuration value.
 */
public class Licensekey extends CMSTask
{
  private String myLicensekey; // this value is parsed from the XML configuration file

  @Override
  public void runCMSSpecificTask()
  {
    SetupLogger.info("Licensekey-runCMSSpecificTask(): starts");
    
    // parameter check
    if (myLicensekey.length() == 0) {  
      // An empty key ends the task before any CMS connection is made.
      SetupLogger.error("Licensekey-runCMSSpecificTask(): empty license key");
      return;
    }
    // the key itself is not written to the log
    SetupLogger.info("Licensekey-runCMSSpecificTask(): Licensekey = ********");

    try {
      IInfoStore is;
      is = getInfoStore();
      IPluginMgr pluginMgr = is.getPluginMgr();
      IInfoObjects objs = is.newInfoObjectCollection();
      // The key object is created from the LicenseKey plugin in a new collection. Nothing is
      // stored until the commit.
      ILicenseKey key = (ILicenseKey) objs.add(pluginMgr.getPluginInfo("CrystalEnterprise.LicenseKey"));
      key.setLicenseKey(myLicensekey);
      is.commit(objs);
    } catch (SDKException e) {
      SetupLogger.error("Licensekey-runCMSSpecificTask(): [SDKException] " + e.getMessage());
    } catch (Exception e) {
      // All other exceptions are logged as well, so this method never passes an exception to its
      // caller.
      SetupLogger.error("Licensekey-runCMSSpecificTask(): [Exception] " + e.getMessage());
    }
  }

  /**
   * Initializes the task with the value retrieved from the XML configuration file.
   * 
   */
  public void init(Object args)
  {
    SetupLogger.info("Licensekey-init(): starts");
    if (!(args instanceof ConfigurationDataHelper)) {
      return; // maybe throw an exception / log an error
    }
    ConfigurationDataHelper params = (ConfigurationDataHelper) args;
    // No default is given for "key".
    myLicensekey = params.getNodeValue("key");
  }

}
