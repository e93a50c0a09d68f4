/*
 * Drives a run from one XML file. readFromXML sets the CMS logon from the root's child elements
 * and collects the Task and Task4CMS elements in document order. runTasks builds each task by
 * reflection from its element name and name attribute, gives it its own element's values, runs it,
 * and logs off. eraseValues parses the file again and writes it back with every element marked
 * eraseValue masked.
 */
package com.torvevia.setup.Configuration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the configuration file, runs its tasks in order and erases the values marked eraseValue.
 */
public class ConfigurationController
{
	/**
	 * readFromXML appends, so reading twice runs the tasks of both reads.
	 */
	private List<Element> tasks = new ArrayList<Element>();

	public void readFromXML(String xmlFile)
	{
		SetupLogger.info("ConfigurationController-readFromXML(): " + xmlFile);
		try
		{
			// A parse error is caught below and logged; tasks stays empty and runTasks then only
			// logs off.
			Element root = parse(xmlFile).getDocumentElement();
			ConfigurationDataHelper settings = new ConfigurationDataHelper(root);
			// The server has no default, so a missing element gives an empty string. User,
			// password and authentication fall back to constants.
			CMS.setLogon(settings.getNodeValue(InstallConstants.CMS_SERVER),
				settings.getNodeValue(InstallConstants.CMS_USER, InstallConstants.CMS_USER_DEFAULT),
				settings.getNodeValue(InstallConstants.CMS_PASSWORD, InstallConstants.CMS_BLANK_PASSWORD),
				settings.getNodeValue(InstallConstants.CMS_AUTHENTICATION, InstallConstants.CMS_AUTH_DEFAULT));
			// Only direct children of the root count, so a task element nested deeper is never
			// run.
			for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling())
			{
				if (node.getNodeName().equals(InstallConstants.SETUP_NS_TASK) || node.getNodeName().equals(InstallConstants.SETUP_NS_TASK4CMS))
				{
					tasks.add((Element) node);
				}
			}
		}
		catch (Exception e)
		{
			SetupLogger.error("ConfigurationController-readFromXML(): [Exception] " + e.getMessage());
		}
	}

	/**
	 * A task that fails is logged, and the next one runs.
	 */
	public void runTasks()
	{
		for (Element task : tasks)
		{
			// For example, a Task4CMS element with name="Servers" gives SETUP_NAMESPACE +
			// ".Task4CMS.Servers".
			String className = InstallConstants.SETUP_NAMESPACE + "." + task.getNodeName() + "." + task.getAttribute("name");
			SetupLogger.info("ConfigurationController-runTasks(): " + className);
			try
			{
				// An unknown class or a missing no-argument constructor throws here. The error is
				// logged and the loop goes on to the next task.
				Taskable taskable = (Taskable) Class.forName(className).getDeclaredConstructor().newInstance();
				taskable.init(new ConfigurationDataHelper(task));
				taskable.run();
			}
			catch (Exception e)
			{
				SetupLogger.error("ConfigurationController-runTasks(): " + className + " failed: " + e);
			}
		}
		// Comes after every task, so they all share one logon.
		CMS.logoff();
	}

	public void eraseValues(String xmlFile)
	{
		SetupLogger.info("ConfigurationController-eraseValues(): " + xmlFile);
		try
		{
			Document document = parse(xmlFile);
			// "*" returns every element in document order, the root included.
			NodeList elements = document.getElementsByTagName("*");
			for (int i = 0; i < elements.getLength(); i++)
			{
				Element element = (Element) elements.item(i);
				// Only "true", in any case, counts; a missing attribute reads as an empty string
				// and so as false.
				if (Boolean.parseBoolean(element.getAttribute(InstallConstants.ERASE_VALUE_ATT_NAME)))
				{
					// setTextContent replaces all children, nested elements too, with the mask.
					element.setTextContent(InstallConstants.ERASE_VALUE);
				}
			}
			// The file is overwritten in place. An exception before this line leaves it untouched.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(new File(xmlFile)));
		}
		catch (Exception e)
		{
			SetupLogger.error("ConfigurationController-eraseValues(): [Exception] " + e.getMessage());
		}
	}

	private static Document parse(String xmlFile) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlFile));
	}
}
