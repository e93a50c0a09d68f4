/*
 * Shared constants for the setup run: configuration keys and defaults for the CMS connection,
 * package names, the system property names that Installer and SetupLogger read, the default
 * configuration file name, and an erase marker with its attribute name.
 */
package com.torvevia.setup.Configuration;

public class InstallConstants
{

	//
	// BusinessObjects Enterprise properties
	//	
	public static final String	CMS_SERVER			= "cmsServer";
	public static final String	CMS_USER			= "cmsUser";
	public static final String	CMS_USER_DEFAULT	= "Administrator";
	public static final String	CMS_PASSWORD		= "cmsPassword";
	public static final String	CMS_AUTHENTICATION	= "cmsAuthentication";
	public static final String	CMS_AUTH_DEFAULT	= "secEnterprise";
	public static final String	CMS_BLANK_PASSWORD	= "";
	public static final String	CMS_NEW_PASSWORD	= "cmsNewPassword";
	public static final int		CONNECTION_RETRY	= 5;
	public static final int		CONNECTION_WAIT		= 5000;

	public static final String	SETUP_NAMESPACE	= "com.torvevia.setup.Configuration";
	public static final String	SETUP_NS_TASK4CMS	= "Task4CMS";
	public static final String	SETUP_NS_TASK	= "Task";
	/**
	 * The three SP_ names are JVM system properties passed as -D options, as Installer.Usage
	 * prints them; SetupLogger reads the log path and level, and Installer reads the XML location.
	 */
	public static final String	SP_SETUPLOGGER_PATH	= "Install.LOG.Path";
	public static final String	SP_SETUPLOGGER_LEVEL= "Install.LOG.Level";
	public static final String	SP_CONFIGURATON_XML	= "Install.XML";	
	public static final String	CONFIGURATION_FILE	= "setupConfiguration.xml";
	public static final String	ERASE_VALUE	= "********";
	public static final String	ERASE_VALUE_ATT_NAME	= "eraseValue";

   

}
