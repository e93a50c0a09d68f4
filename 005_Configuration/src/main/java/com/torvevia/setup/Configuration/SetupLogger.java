/*
 * Wraps one java.util.logging Logger for the whole setup run. Its static block runs once, on first
 * use of the class, and attaches a FileHandler. The handler's file is named from the current time
 * and placed in the Install.LOG.Path directory when that exists, otherwise in the working
 * directory. The block also sets the level from Install.LOG.Level, and the three static methods
 * log at INFO, WARNING and SEVERE.
 */
package com.torvevia.setup.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SetupLogger
{
	private static Logger logger;
	
	static
	{
	    logger = Logger.getLogger(InstallConstants.SETUP_NAMESPACE);
		
		try
		{
	        boolean b_logDirectory = false; 
			
			String slogDirectory = System.getProperty(InstallConstants.SP_SETUPLOGGER_PATH, "");
			try {
		        if(slogDirectory.length() > 0){
		            File logDirectory = new File(slogDirectory);
		            if(logDirectory.exists() && logDirectory.isDirectory())
		            { 
		                    b_logDirectory = true; 
		            } 
		         }
			} catch (SecurityException ex){ 
		    }
	        
			Calendar calendar = Calendar.getInstance();				
			// Calendar.MONTH counts from zero, hence the +1; the fields are not zero-padded, and
			// the .xml suffix matches FileHandler's default XML formatting.
			String logFile = String.format("setupConfiguration.Log(%d-%d-%d %d-%d).xml", 
				calendar.get(Calendar.YEAR), 
				calendar.get(Calendar.MONTH) + 1, 
				calendar.get(Calendar.DAY_OF_MONTH), 
				calendar.get(Calendar.HOUR_OF_DAY), 
				calendar.get(Calendar.MINUTE));
			if(b_logDirectory){
				logFile = slogDirectory+File.separator+logFile;
			}			
	
			FileHandler handler = new FileHandler(logFile);
	        logger.addHandler(handler);
	        
	        String logLevel = System.getProperty(InstallConstants.SP_SETUPLOGGER_LEVEL,"");
	        // "Info" in any case opens all levels, and "Warning" keeps WARNING and SEVERE.
	        // Anything else, including an unset property, keeps only SEVERE, so info() messages
	        // are dropped by default.
	        if (logLevel.compareToIgnoreCase("Warning") == 0)
	        {
	        	logger.setLevel(Level.WARNING);
	        }
	        else if (logLevel.compareToIgnoreCase("Info") == 0)
	        {
	        	logger.setLevel(Level.ALL);
	        }
	        else
	        {
	        	logger.setLevel(Level.SEVERE);
	        }
	        	        	
	        logger.info("Starting to log " + InstallConstants.SETUP_NAMESPACE);

	    }
	    catch (SecurityException e)
	    {
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	        
	}

    public static void info(String aString)
    {
    	logger.log(Level.INFO, aString);
    }
    
    public static void warning(String aString)
    {
        logger.log(Level.WARNING, aString);
    }
    
    public static void error(String aString)
    {
        logger.log(Level.SEVERE, aString);
    }
    
}
