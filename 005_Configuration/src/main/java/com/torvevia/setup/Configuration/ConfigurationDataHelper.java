package com.torvevia.setup.Configuration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The values of one element of the configuration file: the text of its child elements.
 */
public class ConfigurationDataHelper
{
	private Element element;

	public ConfigurationDataHelper(Element anElement)
	{
		element = anElement;
	}

	public String getNodeValue(String aName)
	{
		return getNodeValue(aName, "");
	}

	public String getNodeValue(String aName, String aDefault)
	{
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(aName))
			{
				return node.getTextContent();
			}
		}
		return aDefault;
	}
}
