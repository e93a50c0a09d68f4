package com.torvevia.setup;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.framework.ISessionMgr;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.plugin.desktop.server.ExpectedRunState;
import com.crystaldecisions.sdk.plugin.desktop.server.IServer;

public class ControlServersState {
  final private static int EXIT_SUCCESS                        = 0;
  /**
   * All failure codes are negative. On Unix-like shells, System.exit(-1) shows as status 255.
   */
  final private static int EXIT_USAGE                          = -1;
  final private static int EXIT_INVALID_ACTION                 = -2;
  final private static int EXIT_INVALID_SIANODE                = -3;
  final private static int EXIT_INVALID_SERVERLIST             = -4;
  final private static int EXIT_BADCMS                         = -5;
  final private static int EXIT_RUNNINGQUERY_FAILURE           = -6;
  final private static int EXIT_EXCEPTION_GENERAL              = -21;
  final private static int EXIT_EXCEPTION_SDK                  = -22;
  final private static int EXIT_EXCEPTION_NOCLASSDEFFOUNDERROR = -23;
  final private static int EXIT_NEVER_HAPPEN                   = -99;
  final private static int CONNECTION_RETRY                    = 5;
  final private static int CONNECTION_SLEEP                    = 5000;
  final private static int WAIT_FOR_EACH_SERVER_ACTION         = 1000;
  final private static int ACTION_UNDEFINED                    = 0;
  final private static int ACTION_START                        = 1;
  final private static int ACTION_STOP                         = 2;
  final private static int ACTION_ENABLE                       = 3;
  final private static int ACTION_DISABLE                      = 4;
  final private static int ACTION_DISPLAY                      = 5;
  /**
   * Static state is filled by main through the setters before runningQuery reads it. m_session
   * stays set until the process exits.
   */
  private static IEnterpriseSession m_session                  = null;
  private static boolean            m_loggingEnable            = false;
  private static String[]           m_SiaHosts;
  private static boolean            m_SiaIncludeTag;
  private static boolean            m_AllSiaHosts;
  private static String[]           m_Servers;
  private static boolean            m_ServerIncludeTag;
  private static boolean            m_AllServers;
  private static int                m_action                   = ACTION_UNDEFINED;
  /**
   * Set by doAction and read by runningQuery to decide whether to commit.
   */
  private static boolean            m_madeChange               = false;

  /**
   * Connect to the Business Objects CMS
   * @param cms - A String object containing the CMS[:Port] string 
   * @param username - A String object containing the user name
   * @param password - A String object containing the password
   * @param auth - A String object containing the authentication
   * @return true if the connection is successful or was already established,
   *         false if the connection failed
   */
  private static boolean connect(final String cms,
                                 final String username,
                                 final String password,
                                 final String auth) {
    // Logon happens only when no session is held. Otherwise the existing session is reported as
    // connected.
    if (m_session == null) {
      try {
        //Disconnect before connecting the session manager again
        disconnect();
        //Get session manager
        ISessionMgr mgr = CrystalEnterprise.getSessionMgr();
        //Log on to the desired CMS with the specified credentials and authentication type
        for (int i = 0; i < CONNECTION_RETRY; i++) {
          // An SDKException from logon exits the process with EXIT_EXCEPTION_SDK, so the retry
          // loop only repeats when logon returns null.
          m_session = mgr.logon(username, password, cms, auth);
          if (m_session != null) { return true; }
          // The sleep also follows the fifth failed attempt, so a complete failure takes about 5 x
          // 5000 ms = 25 seconds.
          Thread.sleep(CONNECTION_SLEEP);
        }
      }
      catch (NoClassDefFoundError exc) {
        // error() prints only with tracing on. Without it, the exit code is the only signal of
        // failure.
        error(exc.getMessage());
        error("connect::EXIT_EXCEPTION_NOCLASSDEFFOUNDERROR");
        System.exit(EXIT_EXCEPTION_NOCLASSDEFFOUNDERROR);
      }
      catch (SDKException exc) {
        error(exc.getMessage());
        error("connect::EXIT_EXCEPTION_SDK");
        System.exit(EXIT_EXCEPTION_SDK);
      }
      catch (Exception exc) {
        error(exc.getMessage());
        error("connect::EXIT_EXCEPTION_GENERAL");
        System.exit(EXIT_EXCEPTION_GENERAL);
      }
      // Reached only after five logons that returned null.
      return m_session != null;
    }
    return true;
  }

  /**
   * Closes session.
   */
  private static void disconnect() {
    if (m_session != null) {
      m_session.logoff();
    }
  }

  /**
   * Method extracts the PC host name from the CMS name.
   * @param value - string including CMS name in the format CMSName[:port]
   * @return String - PC host name
   */
  private static String getMachineNameOnly(String value) {
    // check for ':'
    int index = value.indexOf(":");

    // With or without a port, "cms01.corp.local:6400" and "cms01.corp.local" become "cms01".
    if (index == -1) {
      index = value.length();
    }

    value = value.substring(0 , index);

    // check for '.'
    index = value.indexOf(".");

    if (index == -1) {
      return value;
    }

    return value.substring(0 , index);
  }

  /**
   * This will process the Sia list to only show the results contained within it
   * @param hosts
   * @return boolean
   */
  private static boolean setSiaHosts(String hosts) {
    // "all" is tested before '!' is stripped, so "!all" is an exclude list holding a host named
    // "all".
    if (hosts.compareToIgnoreCase("all") == 0) {
      info("SiaHosts    = ALL");
      m_AllSiaHosts = true;
    }
    else {
      info("SiaHost     = " + hosts);
      m_AllSiaHosts = false;
    }
    if (hosts.startsWith("!")) {
      m_SiaIncludeTag = false;
      hosts = hosts.substring(1);
    }
    else {
      m_SiaIncludeTag = true;
    }
    // String.split drops trailing empty strings. An input made only of ';', e.g. ";;", gives an
    // empty array and is rejected. "!" gives [""], which is accepted.
    m_SiaHosts = hosts.split(";");

    return m_SiaHosts.length > 0;
  }

  /**
   * This will process the server list to only show the results contained within it
   * @param servers
   * @return boolean
   */
  private static boolean setServersList(String servers) {
    if (servers.compareToIgnoreCase("all") == 0) {
      info("ServersList = ALL");
      m_AllServers = true;
    }
    else {
      info("Serverslist = " + servers);
      m_AllServers = false;
    }
    if (servers.startsWith("!")) {
      m_ServerIncludeTag = false;
      servers = servers.substring(1);
    }
    else {
      m_ServerIncludeTag = true;
    }
    m_Servers = servers.split(";");
    return m_Servers.length > 0;
  }

  /**
   * Display usage description.
   */
  protected static void usage() {
    System.out.println("An utility to control the servers state by using BOE java sdk");
    System.out.print("  usage: java -jar ControlServersState.jar ");
    System.out.print("CMSName:CMSPort UserName Password Authentication ");
    System.out.print(" action siaHost serversList [trace]");
    System.out.println("");
    System.out.println("");
    System.out.println("    action      = start | stop | enable | disable | display");
    System.out.println("    siaHost     = all | siaHost1;siaHost2;siaHost3... | !siaHost1;siaHost2;siaHost3...");
    System.out.println("    serversList = all | server1;server2;server3...    | !server1;server2;server3...");
    System.out.println("");
    System.out.println("    ! means not or exclude");
    System.out.println("");
  }

  /**
   * Displays information specified by the user
   * @param value - A String object containing the information to be displayed on the screen.
   */
  protected static void info(final String value) {
    if (!m_loggingEnable) { return; }
    System.out.println("[INFO]  " + value);
  }

  /**
   * Message if there was some error
   * @param value - A String object containing the error message.
   */
  protected static void error(final String value) {
    if (!m_loggingEnable) { return; }
    System.out.println("[ERROR] " + value);
  }

  /**
   * Set the action property: start|stop|enable|disable|display
   * @return false in invalid action
   */
  protected static boolean setAction(final String action) {
    m_action = ACTION_UNDEFINED;
    info("Action      = " + action);
    if (action.compareToIgnoreCase("start") == 0) {
      m_action = ACTION_START;
    }
    else if (action.compareToIgnoreCase("stop") == 0) {
      m_action = ACTION_STOP;
    }
    else if (action.compareToIgnoreCase("enable") == 0) {
      m_action = ACTION_ENABLE;
    }
    else if (action.compareToIgnoreCase("disable") == 0) {
      m_action = ACTION_DISABLE;
    }
    else if (action.compareToIgnoreCase("display") == 0) {
      m_action = ACTION_DISPLAY;
    }
    else {
      return false;
    }
    return true;
  }

  /**
   * Gets all servers objects
   * @return true if successful or there was no error
   */
  protected static boolean runningQuery() {
    //Variables
    IServer server = null;
    String friendlyName;
    String friendlySiaNode;
    String friendlyServerName;
    String kind;
    String description;
    boolean autoBoot;
    boolean disabledState;
    boolean meetsSiaHost;
    boolean meetsServersList;
    int position;

    try {
      //Get the machine name of the CMS
      String machineName = getMachineNameOnly(m_session.getCMSName());
      info("Machine     = " + machineName);
      //Get the info store
      IInfoStore store = (IInfoStore)m_session.getService("InfoStore");
      //Create a sql expression to retrieve the server objects
      String sql = "SELECT * FROM CI_SYSTEMOBJECTS WHERE SI_PARENTID=16";
      info("Sql         = " + sql);
      IInfoObjects servers = store.query(sql);
      int size = servers.size();
      info("Size        = " + size);
      for (int count = 0; count < size; count++) {
        // Get the server
        server = (IServer)servers.get(count);
        // The kind is lowercased and also compared ignoring case. Objects of any other kind are
        // only logged.
        kind = server.getKind().toLowerCase();
        if (kind.compareToIgnoreCase("server") != 0) {
          info("IT IS NOT A SERVER OBJECT: " + kind);
        }
        else {
          friendlyName = server.getFriendlyName();
          friendlySiaNode = "";
          friendlyServerName = "";
          // format: friendlySiaNode.friendlyServerName
          position = friendlyName.indexOf(".");
          if (position > -1) {
            //Sia
            friendlySiaNode = friendlyName.substring(0,position);
            friendlyServerName = friendlyName.substring(position+1);
          }
          if ((friendlySiaNode.length() == 0) || (friendlyServerName.length() == 0)) {
            error("friendlyName = " + friendlyName);
            error("EITHER friendlySiaNode OR friendlyServerName IS EMPTY!!!");
          }
          else {
            // Output and Input servers carry the node name after the dot
            if ((friendlySiaNode.compareToIgnoreCase("output") == 0) || (friendlySiaNode.compareToIgnoreCase("input") == 0)) {
              // Swap the parts, e.g. "Output.node1" gives node "node1" and server "Output", so the
              // siaHost filter sees the node name.
              String tag = friendlySiaNode;
              friendlySiaNode = friendlyServerName;
              friendlyServerName = tag;
            }
            meetsSiaHost = meetSiaHost(friendlySiaNode);
            meetsServersList = meetServersList(friendlyServerName);
            description = server.getDescription();
            autoBoot = server.getAutoBoot();
            disabledState = server.getCurrentDisabledState();
            // A server is acted on only when both the node filter and the server filter accept it.
            if (meetsSiaHost && meetsServersList) {
              info("SERVER ---------------------- " + description);
              if (m_action == ACTION_DISPLAY) {
                info("    friendlyName            = " + friendlyName + " (" + kind + ")");
                info("    friendlySiaNode         = " + friendlySiaNode);
                info("    friendlyServerName      = " + friendlyServerName);
                info("    autoBoot/disabledState  = " + autoBoot + "/" + disabledState);
              }
              else {
                // Perform action !
                doAction(server);
                // One second per acted-upon server, so acting on N servers takes at least N
                // seconds.
                Thread.sleep(WAIT_FOR_EACH_SERVER_ACTION);
              }
            }
            else {
              if (m_action == ACTION_DISPLAY) {
                if (!meetsSiaHost) { info("SERVER ...................... " + description + " (mismatch SiaHost)"); }
                if (!meetsServersList) { info("SERVER ...................... " + description + " (mismatch ServersList)"); }
              }
            }
          }
        }
      }
      // Commit once for the whole batch, and only when doAction changed at least one property. An
      // exception in the loop returns false before this line, so nothing is committed.
      if (m_madeChange) {
        store.commit(servers);
      }
      return true;
    }
    catch (SDKException exc) {
      error(exc.getMessage());
      return false;
    }
    catch (Exception exc) {
      error(exc.getMessage());
      return false;
    }
  }

  /**
   * Check if current siaHost meet the criterias described in the the siaNode's list
   * @param siaNode 
   * @return true if current server meet the criterias of the siaNode's list, 
   *         otherwise return false
   */ 
  protected static boolean meetSiaHost(final String siaNode) {
    // "all" matches every node regardless of the include tag. Otherwise matching is exact and
    // case-insensitive on the whole name, then inverted for '!' lists, e.g. "!node1" rejects node1
    // and accepts node2.
    if (m_AllSiaHosts) { return true; }
    boolean meets = false;
    final int length = m_SiaHosts.length;
    for (int i = 0; i < length; i++) {
      if (m_SiaHosts[i].compareToIgnoreCase(siaNode) == 0) {
        meets = true;
        break;
      }
    }
    if (m_SiaIncludeTag) { return meets; }
    return !meets;
  }

  /**
   * Check if current server meet the criterias described in the the server list
   * @param serverName 
   * @return true if current server meet the criterias of the server's list, 
   *         otherwise return false
   */ 
  protected static boolean meetServersList(final String serverName) {
    // Same rules as meetSiaHost, applied to the server part of the friendly name.
    if (m_AllServers) { return true; }
    boolean meets = false;
    final int length = m_Servers.length;
    for (int i = 0; i < length; i++) {
      if (m_Servers[i].compareToIgnoreCase(serverName) == 0) {
        meets = true;
        break;
      }
    }
    if (m_ServerIncludeTag) { return meets; }
    return !meets;
  }


  /**
   * Change property values of the servers included by the siaNode and serverList parameters
   * @param server 
   */
  protected static void doAction(IServer server) throws SDKException {
    try {
      final String serverName = server.getName();
      // Stop is a superset of disable: disable, then autoboot off, then expected run state
      // STOPPED. Each setter runs only when the value differs, so servers already in the target
      // state leave m_madeChange false and cause no commit.
      if ((m_action == ACTION_DISABLE) || (m_action == ACTION_STOP)) {
        if (!server.isDisabled()) {
          info("    DISABLE ----------------- " + serverName);
          server.setDisabled(true);
          m_madeChange = true;
        }
        else {
          info("    DISABLE ................. " + serverName);
        }
        // Stop
        if(m_action == ACTION_STOP) {
          if (server.getAutoBoot()) {
            info("    AUTOBOOT OFF ------------ " + serverName);
            server.setAutoBoot(false);
            m_madeChange = true;
          }
          else {
            info("    AUTOBOOT OFF ............ " + serverName);
          }
          if (server.getExpectedRunState() != ExpectedRunState.STOPPED) {
            info("    STOP -------------------- " + serverName);
            server.setExpectedRunState(ExpectedRunState.STOPPED);
            m_madeChange = true;
          }
          else {
            info("    STOP .................... " + serverName);
          }
        }
      } else if ((m_action == ACTION_ENABLE) || (m_action == ACTION_START)) {     
        // Start
        if(m_action == ACTION_START) {
          // Start turns autoboot on and sets expected run state RUNNING, then enables the server.
          // Enable alone only clears the disabled flag.
          if (!server.getAutoBoot()) {
            info("    AUTOBOOT ON ------------- " + serverName);
            server.setAutoBoot(true);
            m_madeChange = true;
          }
          else {
            info("    AUTOBOOT ON ............. " + serverName);
          }
          if (server.getExpectedRunState() != ExpectedRunState.RUNNING) {
            info("    START ------------------- " + serverName);
            server.setExpectedRunState(ExpectedRunState.RUNNING);
            m_madeChange = true;
          }
          else {
            info("    START ................... " + serverName);
          }
        }
        // Enabling comes after the start settings, the reverse of the stop path, where disabling
        // comes first.
        if (server.isDisabled()) {
          info("    ENABLE ------------------ " + serverName);
          server.setDisabled(false);
          m_madeChange = true;
        }
        else {
          info("    ENABLE .................. " + serverName);
        }
      }
    } catch (SDKException exc) {
      // The error is logged and thrown, so runningQuery fails and commits nothing.
      error(exc.getMessage());
      throw exc;
    }
  }

  /**
   * Start the utility.
   * @param args command line arguments
   */
  public static void main(String[] args) {
    // Seven arguments are required; an eighth is optional.
    if (args.length < 7) {
      usage();
      System.exit(EXIT_USAGE);
    }
    final String cms = args[0];
    final String userName = args[1];
    final String userPassword = args[2];
    final String auth = args[3];
    // Every later comparison ignores case anyway. Lowercasing mainly affects what the log lines
    // show.
    final String action = args[4].toLowerCase();
    final String siaHost = args[5].toLowerCase();
    final String serverList = args[6].toLowerCase();
    if (args.length > 7) {
      // Only a literal "trace" (any case) turns logging on. Any other eighth argument leaves it
      // off, and the banner below prints nothing.
      m_loggingEnable = (args[7].compareToIgnoreCase("trace") == 0);
      info("*******************");
      info("**  TRACE IS ON  **");
      info("*******************");
    }
    try {
      // "undefined" exits successfully before any validation or CMS logon.
      if (action.compareToIgnoreCase("undefined") == 0) {
        info("action: " + action);
        info("DONE");
        System.exit(EXIT_SUCCESS);
      }
      // All arguments are validated before connect, so bad input exits without logging on to the
      // CMS.
      if (!setAction(action)) {
        error("Invalid action: " + action);
        System.exit(EXIT_INVALID_ACTION);
      }
      if (!setSiaHosts(siaHost)) {
        error("Invalid siaHost: " + siaHost);
        System.exit(EXIT_INVALID_SIANODE);
      }
      if (!setServersList(serverList)) {
        error("Invalid serverList: " + serverList);
        System.exit(EXIT_INVALID_SERVERLIST);
      }
      if (!connect(cms, userName, userPassword, auth)) {
        error("Cannot connect: cms(" + cms + ") username(" + userName + ") authentication(" + auth + ")");
        System.exit(EXIT_BADCMS);
      }
      // connect returned true, so m_session is set here.
      info("CMS         = " + m_session.getCMSName());
      final boolean ok = runningQuery();
      // The session is logged off before the failure check, so both outcomes log off. Exits from
      // the catch blocks below skip this.
      disconnect();
      if (!ok) {
        error("runningQuery failure");
        System.exit(EXIT_RUNNINGQUERY_FAILURE);
      }
      info("DONE");
      System.exit(EXIT_SUCCESS);
    }
    catch (NoClassDefFoundError exc) {
      error(exc.getMessage());
      error("main::EXIT_EXCEPTION_NOCLASSDEFFOUNDERROR");
      System.exit(EXIT_EXCEPTION_NOCLASSDEFFOUNDERROR);
    }
    catch (Exception exc) {
      error(exc.getMessage());
      error("main::EXIT_EXCEPTION_GENERAL");
      System.exit(EXIT_EXCEPTION_GENERAL);
    }
    // Reached only if System.exit returns, which it does not in normal operation.
    error("This message shouldn't be printed out");
    error("main::EXIT_NEVER_HAPPEN");
    System.exit(EXIT_NEVER_HAPPEN);
  }
}
