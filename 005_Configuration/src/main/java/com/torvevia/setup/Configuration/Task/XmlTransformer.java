/*
 * Setup task that applies an XSLT stylesheet to an XML file and replaces that file with the
 * result. init takes both paths from a ConfigurationDataHelper, execute does the transform, and
 * run only delegates to execute, so init must come first.
 */
package com.torvevia.setup.Configuration.Task;

import com.torvevia.setup.Configuration.ConfigurationDataHelper;
import com.torvevia.setup.Configuration.SetupLogger;
import com.torvevia.setup.Configuration.Taskable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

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

		// Any argument that is not a ConfigurationDataHelper is ignored, which leaves both paths
		// unset.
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

		try
		{
			// the result is written back to xmlFile once the whole file is read
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer(new StreamSource(new File(xsltFile)))
				.transform(new StreamSource(new File(xmlFile)), new StreamResult(result));
			// Files.write with no options truncates the existing file, so the stylesheet output
			// fully replaces the original content.
			Files.write(new File(xmlFile).toPath(), result.toByteArray());
			SetupLogger.info("XmlTransformer-execute(): Successfully transformed file: " + xmlFile);
		}
		catch (TransformerException e)
		{
			// TransformerException also covers a stylesheet that cannot be compiled, since
			// TransformerConfigurationException extends it; in both cases the write is never
			// reached and the XML file stays as it was.
			SetupLogger.error("XmlTransformer-execute(): [TransformerException] " + e.getMessage());
		}
		catch (IOException e)
		{
			SetupLogger.error("XmlTransformer-execute(): Couldn't write file: " + xmlFile);
		}
	} // execute



	@Override
	public void run() 
	{
		SetupLogger.info("XmlTransformer-run(): tarts");
		this.execute();
	} // run

} // XmlTransformer
