package com.torvevia.setup.Configuration.Task;

import com.torvevia.setup.Configuration.ConfigurationDataHelper;
import com.torvevia.setup.Configuration.SetupLogger;
import com.torvevia.setup.Configuration.Taskable;

public class XmlTransformer implements Taskable 
{	
	//
	// module properties
	//
	private String xmlFile;
	private String xsltFile;
		
	public XmlTransformer() 
	 {		
	 }
	
	public void init(Object object) 

	{
		SetupLogger.info("XmlTransformer-init(): starts");

		if (!(object instanceof ConfigurationDataHelper)) return;
		ConfigurationDataHelper ch = (ConfigurationDataHelper) object;
		
		xmlFile = ch.getNodeValue("xmlFile");
		xsltFile = ch.getNodeValue("xsltFile");


	} // init

	public void execute()
	{
		SetupLogger.info("XmlTransformer-execute(): starts");
		SetupLogger.info("XmlTransformer-execute(): xmlFile  = " + xmlFile);
		SetupLogger.info("XmlTransformer-execute(): xsltFile = " + xsltFile);
		
	} // execute



	@Override
	public void run() 
	{
		SetupLogger.info("XmlTransformer-run(): tarts");
		this.execute();
	} // run

} // XmlTransformer
