/*
 * Points report viewers and the CMC admin link at the CMS host. init reads condition, wca, lang
 * and port from a ConfigurationDataHelper, so it must run before runCMSSpecificTask. When
 * condition is "1", runCMSSpecificTask builds one viewer URL from CMS.getServer() and the port,
 * writes it to SI_VIEWER_URL on each matching system plugin object and commits. It then sets
 * SI_ACCESS_URL on the CMC app object and commits again. SDK errors are logged, not rethrown.
 */
package com.torvevia.setup.Configuration.Task4CMS;

import com.torvevia.setup.Configuration.CMS;
import com.torvevia.setup.Configuration.CMSTask;
import com.torvevia.setup.Configuration.ConfigurationDataHelper;
import com.torvevia.setup.Configuration.SetupLogger;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.properties.IProperties;

public class Hyperlink extends CMSTask
{
  private String condition; // this value is parsed from the XML configuration file
    private String wca;
    private String lang;
    private String port;

  /**
   * Sets the viewer URLs of the plugin objects and the CMC access URL.
   * All SDK exceptions are caught here.
   */
  @Override
  public void runCMSSpecificTask()
  {
    SetupLogger.info("Hyperlink-runCMSSpecificTask(): starts");
    if (condition.equals("1")) {
      SetupLogger.info("Hyperlink-runCMSSpecificTask(): condition = 1");
      
      SetupLogger.info("Hyperlink-runCMSSpecificTask(): wca  = " + wca);
      SetupLogger.info("Hyperlink-runCMSSpecificTask(): lang = " + lang);
      SetupLogger.info("Hyperlink-runCMSSpecificTask(): port = " + port);
      
      String defaultViewerURL =  String.format(
        "http://%s%s/" + "businessobjects/enterprise115/",
        CMS.getServer(), (port.length() == 0) ? "" : ":" + port);
      
      // The comparison ignores case, so "JAVA" also picks the JSP path. Any other value picks the
      // .aspx path.
      if (wca.compareToIgnoreCase("java") == 0) {
        defaultViewerURL += "desktoplaunch/opendoc/openDocument.jsp";
      } else {
        defaultViewerURL += "Infoview/scripts/opendocuments.aspx";
      }
      
      // This is appended after String.format, so %SI_CUID% stays as literal text in the stored
      // URL.
      defaultViewerURL += "?sIDType=CUID&iDocID=%SI_CUID%";

      try 
      {
        IInfoStore is = getInfoStore();

        String query = "SELECT SI_KIND, SI_VIEWER_URL FROM CI_SYSTEMOBJECTS WHERE SI_PARENTID=27 AND SI_PLUGIN_OBJECT=1 AND SI_KIND IN ('Analysis', 'Excel', 'FullClient', 'Hyperlink', 'MyInfoView', 'Pdf', 'Powerpoint', 'Program', 'Publication', 'CrystalReport', 'Rtf', 'Txt', 'Webi', 'Word')";

        IInfoObjects objs = is.query(query);
        int sz = objs.size();
        for (int i=0;i<sz;i++) {
          IInfoObject inobj = (IInfoObject)objs.get(i);
          IProperties inobj_props = inobj.properties();
          inobj_props.setProperty("SI_VIEWER_URL", defaultViewerURL);
        }
        // One commit saves every object changed in the loop.
        is.commit(objs);
        
        query = "SELECT SI_ACCESS_URL FROM CI_APPOBJECTS WHERE SI_PARENTID=99 AND SI_PROGID='CrystalEnterprise.CMC'";
        // Only the first returned object is updated. lang becomes a path segment, so "en" gives
        // ".../admin/en/infoobject.cwr?action=-10005".
        objs = is.query(query);
        ((IInfoObject)objs.get(0)).properties().setProperty("SI_ACCESS_URL", String.format(
          "http://%s%s/"  +  "businessobjects/enterprise115/admin/%s/infoobject.cwr?action=-10005",
          CMS.getServer(), (port.length() == 0) ? "" : ":" + port, lang));
        is.commit(objs);
        
      } catch (SDKException e) {
        // The first commit has already happened, so a failure here leaves the viewer URLs changed.
        SetupLogger.error("Hyperlink-runCMSSpecificTask(): [SDKException] " + e.getMessage());
      }
      
      
    } else {
      SetupLogger.warning("Hyperlink-runCMSSpecificTask(): condition = 0, skipping");
    }

  }

  /**
   * Initializes the task with the values retrieved from the XML configuration file.
   */
  public void init(Object args)
  {
    SetupLogger.info("Hyperlink-init(): starts");

    if (!(args instanceof ConfigurationDataHelper)) {
      return; // maybe throw an exception / log an error
    }
    ConfigurationDataHelper params = (ConfigurationDataHelper) args;
        // wca defaults to "java" and lang to "en". port has no default given.
        condition = params.getNodeValue("condition", ""); // this empty string is used as the default value
        wca =  params.getNodeValue("wca", "java");
        lang =  params.getNodeValue("lang", "en");
        port =  params.getNodeValue("port");
        
        
  }

}
