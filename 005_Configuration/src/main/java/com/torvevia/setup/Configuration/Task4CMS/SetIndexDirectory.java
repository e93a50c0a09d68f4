package com.torvevia.setup.Configuration.Task4CMS;

import com.torvevia.setup.Configuration.CMSTask;
import com.torvevia.setup.Configuration.ConfigurationDataHelper;
import com.torvevia.setup.Configuration.SetupLogger;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.properties.IProperties;
import com.crystaldecisions.sdk.properties.IProperty;

/**
 * Points the search application at the configured index directory and turns on full indexing,
 * unless BiarImported is "done".
 */
public class SetIndexDirectory extends CMSTask
{
  private String mySearchService; // this value is parsed from the XML configuration file
  private String myIndexLocation; // this value is parsed from the XML configuration file
  private String myBiarImported; // this value is parsed from the XML configuration file


  @Override
  public void runCMSSpecificTask()
  {
    SetupLogger.info("SetIndexDirectory-runCMSSpecificTask(): starts");

    // parameter check
    if (myIndexLocation.length() == 0) {  
      // An empty IndexLocation or BiarImported ends the task before the CMS is contacted.
      SetupLogger.error("SetIndexDirectory-runCMSSpecificTask(): empty IndexLocation");
      return;
    }
    SetupLogger.info("SetIndexDirectory-runCMSSpecificTask(): Index Location = " + myIndexLocation);
    
    // parameter check
    if (myBiarImported.length() == 0) {  
      SetupLogger.error("SetIndexDirectory-runCMSSpecificTask(): empty BiarImported");
      return;
    }
    
    // "done" in any letter case skips the update. Any other non-empty value goes on to change the
    // search application.
    if (myBiarImported.equalsIgnoreCase("done") ) {
      SetupLogger.info("SetIndexDirectory-runCMSSpecificTask(): BiarImported = " + myBiarImported);
      return;
    }
    
    SetupLogger.info("SetIndexDirectory-runCMSSpecificTask(): BiarImported = " + myBiarImported);
    // mySearchService is only logged. It has no effect on what is updated.
    SetupLogger.info("SetIndexDirectory-runCMSSpecificTask(): Search Service = " + mySearchService);

    try {
      
      String query =   "SELECT * from CI_APPOBJECTS WHERE SI_PROGID='CrystalEnterprise.SearchApp'";
      SetupLogger.info("SetIndexDirectory-runCMSSpecificTask(): [" +query + "]");

      IInfoStore is = getInfoStore();
      IInfoObjects infoObjs = is.query(query);
      int iRetSize = infoObjs.size();
      SetupLogger.info("SetIndexDirectory-runCMSSpecificTask(): nReturned = " + iRetSize);
    
      // we assume that there is only one, so we don't have to cycle thru all of them
      
      if (iRetSize > 0) {
        // Only the first returned search application object is changed. When none is returned,
        // nothing is modified before the commit.
        IProperties newProps = ((IInfoObject)infoObjs.get(0)).properties();

        // set the Index Location
        IProperty newProp = (IProperty)newProps.get("SI_LOCATION_OF_INDEX");
        newProp.setValue(myIndexLocation);
        
        // always set Full Index to true
        newProp = (IProperty)newProps.get("SI_IS_FULL_INDEXING");
        newProp.setValue(true);
        
        newProps = null;
        newProp = null;
      }      
      is.commit(infoObjs);
      
    } catch (SDKException e) {
      SetupLogger.error("SetIndexDirectory-runCMSSpecificTask(): [SDKException] " + e.getMessage());
    } catch (Exception e) {
      SetupLogger.error("SetIndexDirectory-runCMSSpecificTask(): [Exception] " + e.getMessage());
    }
  }

  /**
   * Initializes the task with the values retrieved from the XML configuration file.
   * 
   */
  public void init(Object args)
  {
    SetupLogger.info("SetIndexDirectory-init(): starts");

    if (!(args instanceof ConfigurationDataHelper)) {
      return; // maybe throw an exception / log an error
    }
    ConfigurationDataHelper params = (ConfigurationDataHelper) args;

    mySearchService = params.getNodeValue("SearchService");
    myIndexLocation = params.getNodeValue("IndexLocation");
    // None of these three keys has a default here.
    myBiarImported = params.getNodeValue("BiarImported");

  }

}
