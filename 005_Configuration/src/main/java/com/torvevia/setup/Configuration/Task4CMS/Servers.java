package com.torvevia.setup.Configuration.Task4CMS;

import com.torvevia.setup.Configuration.CMSTask;
import com.torvevia.setup.Configuration.ConfigurationDataHelper;
import com.torvevia.setup.Configuration.SetupLogger;
import com.crystaldecisions.sdk.exception.SDKException;

/**
 * Enables all servers through the inherited enableAllServers, but only when condition is exactly
 * "1".
 */
public class Servers extends CMSTask
{
  private String condition; // this value is parsed from the XML configuration file

  @Override
  public void runCMSSpecificTask()
  {
    SetupLogger.info("Servers-runCMSSpecificTask(): starts");
    if (condition.equals("1")) {
      SetupLogger.info("Servers-runCMSSpecificTask(): enableServers = 1");
      try {
        // SDK and other exceptions are both logged and not rethrown.
        enableAllServers();
      } catch (SDKException e) {
        SetupLogger.error("Servers-runCMSSpecificTask(): [SDKException] " + e.getMessage());
      } catch (Exception e) {
        SetupLogger.error("Servers-runCMSSpecificTask(): [Exception] " + e.getMessage());
      }
    } else {      
      // Any value other than "1" only logs a warning and changes nothing.
      SetupLogger.warning("Servers-runCMSSpecificTask(): enableServers = 0");
    }
  }

  /**
   * Initializes the task with the value retrieved from the XML configuration file.
   * 
   */
  public void init(Object args)
  {
    SetupLogger.info("Servers-init(): starts");

    if (!(args instanceof ConfigurationDataHelper)) {
      return; // maybe throw an exception / log an error
    }
    ConfigurationDataHelper params = (ConfigurationDataHelper) args;
    condition = params.getNodeValue("condition", "");

  }

}
