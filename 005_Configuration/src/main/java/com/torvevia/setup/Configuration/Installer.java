/*
 * Entry point of the setup jar. It resolves which configuration XML to use, from the Install.XML
 * system property or else from the working directory, and prints usage and exits with -1 when
 * neither fits. It then hands the path to one ConfigurationController, which reads it, runs its
 * tasks and gets eraseValues on that same path, in that order. The chosen path is kept in the
 * static xmlFile field, which main reads only after resolveXMLFile has set it.
 */
package com.torvevia.setup.Configuration;

import java.io.File;



public class Installer {
	
	/**
	 * Set only when resolveXMLFile succeeds; absolute when it comes from the property, but the
	 * bare relative default name when the working-directory fallback is used.
	 */
	private static String xmlFile;
	
	public static void main(String[] args) {
		
		// This first call loads SetupLogger, whose static block creates the log file, so the log
		// path and level properties must already be set when the JVM starts.
		SetupLogger.info("Installer-main(): starts");
		if(!resolveXMLFile()) {Usage(); System.exit(-1);}

		ConfigurationController util = new ConfigurationController();
		util.readFromXML(xmlFile);
		util.runTasks();
		util.eraseValues(xmlFile);

        SetupLogger.info("Installer-main(): done");
	} 
	
	/**
	 * Three cases: the property names a readable file, which is kept as an absolute path; the
	 * property names a directory, and setupConfiguration.xml is appended, so -DInstall.XML=conf
	 * gives the absolute conf path plus that name, checked only for existence; or there is no
	 * property, and setupConfiguration.xml in the working directory must exist, be a file and be
	 * readable. On any failure it prints usage and exits itself, so callers only ever see true.
	 */
	public static boolean resolveXMLFile() {

		boolean rs = false;
		String xmlProperty = System.getProperty(InstallConstants.SP_CONFIGURATON_XML, "");
		try {
			File xmlFileObj;
			if(xmlProperty.length()>0)
			{
				SetupLogger.info("Installer-resolveXMLFile(): Validate property of xmlProperty [" + xmlProperty + "]");
				xmlFileObj = new File(xmlProperty);
				if (xmlFileObj.exists()) {
					if(xmlFileObj.isFile()){
						if(xmlFileObj.canRead()){							
							SetupLogger.info("Installer-resolveXMLFile(): xmlProperty is a file and can be read");
							xmlFile = xmlFileObj.getAbsoluteFile().toString();
							rs = true;
						} else {
							SetupLogger.error("Installer-resolveXMLFile(): xmlProperty is a file but can't be read");
						}
					} else {						
						SetupLogger.info("Installer-resolveXMLFile(): xmlProperty is not a valid file");
						if(xmlFileObj.isDirectory()){							
							SetupLogger.info("Installer-resolveXMLFile(): xmlProperty is a valid directory");
							String defaultXMLFile = xmlFileObj.getAbsolutePath()+File.separator+InstallConstants.CONFIGURATION_FILE;
							SetupLogger.info("Installer-resolveXMLFile(): checking existence of [" + defaultXMLFile +"]");
							try{
								File defaultXMLFileObj = new File(defaultXMLFile);
								if(defaultXMLFileObj.exists()){
									SetupLogger.info("Installer-resolveXMLFile(): defaultXMLFile is valid");
									xmlFile = defaultXMLFile;
									rs = true;
								} else {
									SetupLogger.error("Installer-resolveXMLFile(): defaultXMLFile is invalid");
								}
							} catch (SecurityException ex){
						   		SetupLogger.error("Installer-resolveXMLFile(): [SecurityException] " + ex.getMessage());
						    }
						}
						else{
							SetupLogger.error("Installer-resolveXMLFile(): xmlProperty is not a directory");
						}
					}
				} else {
					SetupLogger.error("Installer-resolveXMLFile(): xmlProperty doesn't exist");
				}
			} else {
				SetupLogger.info("Installer-resolveXMLFile(): Validate "+InstallConstants.CONFIGURATION_FILE);
				xmlFileObj = new File(InstallConstants.CONFIGURATION_FILE);
				if (xmlFileObj.exists()&&xmlFileObj.isFile()&&xmlFileObj.canRead()) {
					xmlFile = InstallConstants.CONFIGURATION_FILE;
					rs = true;
				}
				else{
					SetupLogger.error("Installer-resolveXMLFile(): [" + InstallConstants.CONFIGURATION_FILE + "] is invalid");						
				}
			}			
		} catch (NullPointerException ex){		
	   		SetupLogger.error("Installer-resolveXMLFile(): [NullPointerException] " + ex.getMessage());
        } catch (SecurityException ex){
	   		SetupLogger.error("Installer-resolveXMLFile(): [SecurityException] " + ex.getMessage());
	    }
		if(!rs)
		{	
			Usage();
			System.exit(-1);			
		}		
		return rs;
	}

	static void Usage()
	{
		System.out.println("Usage of " + "setupConfiguration.jar");
		
		// The format fills in the three property names from InstallConstants, so the printed help
		// follows any change to them.
		String line=String.format("  java [-D%s=XML_FILE_OR_DIR_LOCATION] [-D%s=LOG_DIR_LOCATION] [-D%s=LOG_LEVEL] -jar setupConfiguration.jar", InstallConstants.SP_CONFIGURATON_XML,InstallConstants.SP_SETUPLOGGER_PATH,InstallConstants.SP_SETUPLOGGER_LEVEL);
		System.out.println(line);
		System.out.println("");		
		System.out.println("  default:");
		line=String.format("    XML_FILE_OR_DIR_LOCATION = current directory with file name: %s",InstallConstants.CONFIGURATION_FILE);
		System.out.println(line);
		System.out.println("    LOG_DIR_LOCATION         = current directory");		
		System.out.println("    LOG_LEVEL                = Error [Error | Warning | Info]");		
		System.out.println("");		
		System.out.println("  note: make sure those file access permission were set before running.");
		System.out.println("");		
	}	
}
