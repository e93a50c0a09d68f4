/*
 * Setup task that rewrites one property value inside a text file in an encoded form. init takes
 * the file path, a search word and the property value from a ConfigurationDataHelper. execute
 * reads the whole file, builds a copy of the search word with the value swapped for
 * encrypt(value), replaces every occurrence of the search word with that copy and writes the file
 * back. run just calls execute.
 */
package com.torvevia.setup.Configuration.Task;

import com.torvevia.setup.Configuration.ConfigurationDataHelper;
import com.torvevia.setup.Configuration.SetupLogger;
import com.torvevia.setup.Configuration.Taskable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * note: make sure the runner has read/write permission to that file.
 *  
 */
public class encryptProperty implements Taskable 
{
	//
	// module properties
	//
	private String searchWord;
	private String propertyValue;

	private String inputFile;
	/**
	 * Sixteen-character lookup table, indexed by four-bit values in encrypt.
	 */
	private static final String _sK = "q1er5yuioAmnG0cx";

	public encryptProperty() 
	 {		
	 }
	
	public void init(Object object) 

	{
		SetupLogger.info("encryptProperty-init(): starts");

		if (!(object instanceof ConfigurationDataHelper)) return;
		ConfigurationDataHelper ch = (ConfigurationDataHelper) object;

		inputFile = ch.getNodeValue("file");
		searchWord = ch.getNodeValue("searchWord");
		propertyValue = ch.getNodeValue("propertyValue");
	

	} // init

    public void execute() 
    {
	    SetupLogger.info("encryptProperty-execute(): starts");
	    SetupLogger.info("encryptProperty-execute(): inputFile  = " + inputFile);
	    
	    try 
	    {	   
	    	// Check if file exists
	    	File tmpFile = new File(inputFile);
	        // The file must exist and be both readable and writable up front, because it is
	        // overwritten in place; otherwise the task logs and returns without changes.
	        if( !tmpFile.exists() || !tmpFile.canRead() || !tmpFile.canWrite() )  
		    { 
		        SetupLogger.info("encryptProperty-execute(): File doesn't exists, or cannot be read from/written to: " + inputFile );                                 
		        return;
		    }
		
		    // An empty value or an empty search word ends the task without touching the file.
		    if (propertyValue.equals(""))
		    {
	    		SetupLogger.info("encryptProperty-execute(): Nothing to encrypt, property is null. Skipping");
		    	return;
		    }
		    
		    if (searchWord.equals(""))
		    {
	    		SetupLogger.info("encryptProperty-execute(): Nothing to encrypt, searchWord is null. Skipping");
		    	return;
		    }
		    
		    BufferedReader input = new BufferedReader(new FileReader( inputFile ));  
		    String str = null;    
	        StringBuffer buf = new StringBuffer();    
	        int num = 0;    
	        char[] buff = new char[1000];    
	                  
	        //Read file    
	        SetupLogger.info("encryptProperty-execute(): Reading File: " + inputFile); 

	        // The whole file is read in 1000-char chunks into buf, so the replacement sees all of
	        // the content at once.
	        while( (num = input.read(buff,0,buff.length)) != -1)    
	        {    
	            buf.append(buff, 0, num);    
	        }
	        input.close();
	             
			// Example: with searchWord "password=abc" and propertyValue "abc", encryptedPart is
			// "password=" followed by six encoded chars. If the value does not occur in the search
			// word, encryptedPart equals searchWord and the file is written back unchanged.
			String encryptedPart = searchWord.replace(propertyValue, encrypt(propertyValue));

	        str = buf.toString().replace(searchWord, encryptedPart);  	
	        
	        // Write new file    	           	       
	        SetupLogger.info("encryptProperty-execute(): Replacing searchWord with encryptString"); 
	        
	        // FileWriter truncates the file, which is safe here only because the reader has
	        // already been closed and the content is held in str.
	        BufferedWriter output = new BufferedWriter(new FileWriter(inputFile));  

	
	        SetupLogger.info("encryptProperty-execute(): Writing out encrypted property to file: " + inputFile); 

	        output.write(str);  
	        output.flush();  
	        output.close();
	
	        SetupLogger.info("encryptProperty-execute(): Successfully encrypted property in file: " + inputFile); 
	    }    
	    catch(FileNotFoundException e1){    
	    	SetupLogger.error("encryptProperty-execute(): Couldn't find file: " + inputFile); 
	    }    
	    catch(IOException e2){    
	    	SetupLogger.error("encryptProperty-execute(): Couldn't read file: " + inputFile); 
	    } 
		
	} // execute

	/**
	 * Each char is XORed with 99, then its low four bits and its bits four to seven each pick a
	 * character from _sK, low nibble first. The output is therefore twice the input length, so
	 * "abc" becomes 6 chars and empty input gives an empty string. Bits above the eighth are
	 * dropped, so chars beyond 255 give the same output as their low byte.
	 */
	public static final String encrypt(String in)
	{
	        int inLen = in.length();
	        StringBuffer sbPad = new StringBuffer(inLen*2);
	        for (int i = 0; i < inLen; i++)
	        {
	                int tmp = in.charAt(i);
	                tmp ^= 99;

	                sbPad.append(_sK.charAt(tmp & 15));
	                sbPad.append(_sK.charAt((tmp & 240) >> 4));
	        }        
	
	        return sbPad.toString();
	} // encrypt


	public void run( ) 
	{
		SetupLogger.info("encryptProperty-run(): starts");
		this.execute();
	} // run
	

} // encryptProperty
