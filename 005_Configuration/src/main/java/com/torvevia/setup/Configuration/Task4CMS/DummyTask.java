package com.torvevia.setup.Configuration.Task4CMS;

import com.torvevia.setup.Configuration.CMSTask;
import com.torvevia.setup.Configuration.ConfigurationDataHelper;
import com.torvevia.setup.Configuration.SetupLogger;

public class DummyTask extends CMSTask
{
  private String condition; // this value is parsed from the XML configuration file

  /**
   * Runs the task; only logs whether the condition is set.
   */
  @Override
  public void runCMSSpecificTask()
  {
    SetupLogger.info("DummyTask-runCMSSpecificTask(): starts and ends");
    // Only the exact string "1" takes the running branch. Any other value, including the empty
    // default from init, is logged as skipped.
    if (condition.equals("1")) {
      SetupLogger.info("DummyTask-runCMSSpecificTask(): condition = 1, running");
    } else {
      SetupLogger.info("DummyTask-runCMSSpecificTask(): condition = 0; skipping");
    }
  }

  /**
   * Initializes the task with the value retrieved from the XML configuration file.
   */
  public void init(Object args)
  {
    SetupLogger.info("DummyTask-init(): starts");

    // Arguments of any other type return at once and leave condition unassigned.
    if (!(args instanceof ConfigurationDataHelper)) {
      return; // maybe throw an exception / log an error
    }
    ConfigurationDataHelper params = (ConfigurationDataHelper) args;

    condition = params.getNodeValue("condition", ""); // this empty string is used as the default value

  }

}
