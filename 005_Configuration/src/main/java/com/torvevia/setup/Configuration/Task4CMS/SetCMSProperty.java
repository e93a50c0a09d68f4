/*
 * Writes a product version onto the CMS's own server objects. init reads SI_CMS_VERSION, and
 * runCMSSpecificTask stops early if that value is empty. It then queries servers of kind 'aps'
 * under parent 16 whose name starts with the CMS host name, adds SI_CMS_VERSION to each returned
 * object, saves each one and commits the collection. SDK and other exceptions are logged and not
 * rethrown.
 */
package com.torvevia.setup.Configuration.Task4CMS;

import com.torvevia.setup.Configuration.CMS;
import com.torvevia.setup.Configuration.CMSTask;
import com.torvevia.setup.Configuration.ConfigurationDataHelper;
import com.torvevia.setup.Configuration.SetupLogger;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.plugin.desktop.server.IServer;
import com.crystaldecisions.sdk.properties.IProperties;

public class SetCMSProperty extends CMSTask
{
  private String myCMSProductVersion; // this value is parsed from the XML configuration file
  
  @Override
  public void runCMSSpecificTask()
  {
    SetupLogger.info("SetCMSProperty-runCMSSpecificTask(): starts");

    // parameter check
    if (myCMSProductVersion.length() == 0) {  
      SetupLogger.error("SetCMSProperty-runCMSSpecificTask(): empty product version");
      return;
    }
    SetupLogger.info("SetCMSProperty-runCMSSpecificTask(): Product Version = " + myCMSProductVersion);

    
    try {
      
      String server = CMS.getServer();
      
      // %% yields a literal % (the LIKE wildcard), and %S prints its argument in upper case. For
      // example, server "Cms01" gives LIKE 'cms01%' OR LIKE 'CMS01%', so a stored name in mixed
      // case such as "Cms01" matches neither pattern.
      String query = String.format(
        "SELECT * FROM CI_SYSTEMOBJECTS WHERE " +
        "(SI_SERVER_NAME LIKE '%s%%' OR SI_SERVER_NAME LIKE '%S%%') " + 
        "AND SI_PARENTID = 16 AND SI_SERVER_KIND = 'aps'",
        server.toLowerCase(), server.toUpperCase());
      SetupLogger.info("SetCMSProperty-runCMSSpecificTask(): [" +query + "]");
      
      IInfoStore is = getInfoStore();
      IInfoObjects infoObjs = is.query(query);
      int iRetSize = infoObjs.size();
      SetupLogger.info("SetCMSProperty-runCMSSpecificTask(): nReturned = " + iRetSize);
      // Both counts are logged, but the loop covers only the iRetSize objects that were returned.
      int iFoundSize = infoObjs.getResultSize();
      SetupLogger.info("SetCMSProperty-runCMSSpecificTask(): nFound    = " + iFoundSize);
      
      for(int i=0;i<iRetSize;++i) 
      {
        IServer serverObj = (IServer) infoObjs.get(i);
        IProperties props = serverObj.properties();
        SetupLogger.info("SetCMSProperty-runCMSSpecificTask(): new SI_CMS_VERSION = " + myCMSProductVersion);
        props.add("SI_CMS_VERSION", myCMSProductVersion, props.size() + 1);
        // Each object is saved on its own inside the loop, and the commit after the loop covers
        // the whole collection.
        serverObj.save();
      }
      is.commit(infoObjs);
      
    } catch (SDKException e) {
      SetupLogger.error("SetCMSProperty-runCMSSpecificTask(): [SDKException] " + e.getMessage());
    } catch (Exception e) {
      SetupLogger.error("SetCMSProperty-runCMSSpecificTask(): [Exception] " + e.getMessage());
    }
  }

  /**
   * Initializes the task with the value retrieved from the XML configuration file.
   * 
   */
  public void init(Object args)
  {
    SetupLogger.info("SetCMSProperty-init(): starts");

    if (!(args instanceof ConfigurationDataHelper)) {
      return; // maybe throw an exception / log an error
    }
    ConfigurationDataHelper params = (ConfigurationDataHelper) args;

    // No default is given here. An empty value makes runCMSSpecificTask log an error and return
    // before querying.
    myCMSProductVersion = params.getNodeValue("SI_CMS_VERSION");

  }

}
