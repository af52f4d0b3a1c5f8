package app.streaming;

import android.content.Context;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.media.Logger;
import strings.RawResources;
import app.util.IndexedHelpers;
import app.util.SdkHelpers;

/**
 * HostManager manages the host selection for an application
 */
public class HostManager
{
	/**
	 * Single shared instance, created lazily and not guarded for concurrent first use.
	 */
	public static HostManager instance;
	public Preferences settings;

	/**
	 * Manage the host selection
	 */
	public static HostManager getInstance()
	{
		//create instance if necessary
		if (instance == null)
			instance = new HostManager();

		// settings stays null until initHosts is called, and getHost then throws on it.
		return instance;
	}

	/**
	 * Get the best Host
	 */
	public HostInfo getHost(String hostListName)
	{
		// If not got value then return null

		// Parse Host list

		// Find best host

		// Build HostInfo and return

		HostInfo userHost = null;

		// Returns null when the named list was never stored by updateHosts.
		if (settings.contains(hostListName))
		{
			userHost = new HostInfo();

			// Create Document object containing hosts from config file
			DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentbuilder;

			try
			{
				// Create document builder
				documentbuilder = documentbuilderfactory.newDocumentBuilder();

				// Create document
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(settings.getString(hostListName)));

				Document document = documentbuilder.parse(is);

				// Get Nodes using XPath
				XPath xpath = XPathFactory.newInstance().newXPath();

				NodeList nodes;

				try
				{
					Element root = document.getDocumentElement();

					// Get Host list properties
					userHost.timeout = Integer.valueOf(root.getAttribute("defaultTimeout"));
					// Error times are stored in milliseconds, so this value is added to a
					// millisecond timestamp as it stands.
					int timeoutInSeconds = Integer.valueOf(root.getAttribute("exclusionTimeAfterFailure"));

					// Get host list
					nodes = (NodeList) xpath.evaluate("host", root, XPathConstants.NODESET);
					int nodeCount = nodes.getLength();

					// Find best host
					// Default is first
					int bestIndex = 0;
					long bestResponseTime = Long.MAX_VALUE;
					for (int i = 0; i < nodeCount; i++)
					{
						Element node = (Element) nodes.item(i);
						String hostName = node.getAttribute("name");

						// A host never tried before is marked selected, saved, and returned at
						// once, so every host is tried once in list order before any comparison.
						if (!settings.contains(hostListName +"_" + hostName + "_selected"))
						{
							settings.set(hostListName +"_" + hostName + "_selected", true);
							settings.save();
							userHost.hostName = hostName;
							return userHost;
						}
						else
						if (settings.contains(hostListName +"_" + hostName + "_errortime"))
						{
							long timeout = settings.getLong(hostListName +"_" + hostName + "_errortime");

							// Compares stored error time plus the exclusion value against now in
							// milliseconds; for example, an error at 1000 with exclusion 30 is
							// cleared only once now reaches 1030.
							if (timeout + timeoutInSeconds <= new Date().getTime())
							{
								// Clear the recorded error
								settings.delete(hostListName +"_" + hostName + "_errortime");
							}
						}

						// Test response time
						if (settings.contains(hostListName +"_" + hostName + "_responsetime"))
						{
							// The host with the lowest response time and no error wins.
							long responseTime = settings.getLong(hostListName +"_" + hostName + "_responsetime");

							if (!settings.contains(hostListName +"_" + hostName + "_errortime") && responseTime < bestResponseTime)
							{
								bestIndex = i;
								bestResponseTime = responseTime;
							}
						}
					}

					// Falls back to the first host when no host qualified, and fails if the list
					// has no host elements.
					Element node = (Element) nodes.item(bestIndex);
					userHost.hostName = node.getAttribute("name");
				}
				catch (XPathExpressionException e)
				{
					Logger.e("Error: " + e.getMessage());
				}
			}
			catch (Exception e)
			{
				// Parse or number format failures leave userHost with default values rather than
				// null.
				SdkHelpers.logError(e, androidx.appcompat.widget.c_2.k("Error: "));
			}
		}

		return userHost;
	}

	/**
	 * Load default host list into preferences
	 */
	public void initHosts(Context context)
	{
		settings = new Preferences();
		settings.load(context, "HostSettings");

		// Defaults load only once; later calls keep whatever updateHosts last stored.
		if (!settings.contains("Initialised"))
		{
			try
			{
				// Create Document object containing default hosts from raw resource
				DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
				documentbuilderfactory.setNamespaceAware(true);
				DocumentBuilder documentbuilder = documentbuilderfactory.newDocumentBuilder();
				Document document = documentbuilder.parse(new InputSource(context.getResources().openRawResource(RawResources.dynamic_hosts)));
				Element root = document.getDocumentElement();

				updateHosts(root);

			}
			catch (Exception e)
			{
				IndexedHelpers.logErrorMessage(e, androidx.appcompat.widget.c_2.k("Exception: "));
			}
		}
	}

	/**
	 * Keys are list name, URL host and suffix, which must match the host names in the list for
	 * getHost to see them.
	 */
	public void setError(String hostListName, String url)
	{
		try
		{
			java.net.URL urlObj = new java.net.URL(url);
			settings.set(hostListName +"_" + urlObj.getHost() + "_errortime", new Date().getTime());
			settings.save();
		}
		catch (MalformedURLException e)
		{
			Logger.e("Error: " + e.getMessage());
		}
	}

	public void setResponseTime(String hostListName, String url, long responseTimeMilli)
	{
		try
		{
			java.net.URL urlObj = new java.net.URL(url);
			settings.set(hostListName + "_" + urlObj.getHost() + "_responsetime", responseTimeMilli);
			settings.save();
		}
		catch (MalformedURLException e)
		{
			Logger.e("Error: " + e.getMessage());
		}
	}

	/**
	 * Stores each child element as its own XML string under its name attribute, then marks the
	 * settings as initialised.
	 */
	public void updateHosts(Element root)
	{
		try
		{
			NodeList nodeList = root.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				Node node = nodeList.item(i);
				if (node instanceof Element)
				{
					StringWriter writer = new StringWriter();
					TransformerFactory tf = TransformerFactory.newInstance();
					Transformer transformer = tf.newTransformer();
					transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
					transformer.transform(new DOMSource(node), new StreamResult(writer));
					Element element = (Element) node;
					String hostListName = element.getAttribute("name");
					settings.set(hostListName, writer.toString());
				}
			}
			settings.set("Initialised", true);
			settings.save();
		}
		catch (javax.xml.transform.TransformerException te)
		{
			Logger.e("TransformerException: " + te.getMessage());
		}
	}

}
