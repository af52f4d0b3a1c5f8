package advert;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import app.streaming.HostManager;

/**
 * Used to download and parse an xml config feed
 * 
 */
public class XmlConfigFeed extends Feed {

	/** The table of elements */
	public Hashtable<String, Element> elements = new Hashtable<String, Element>();

	/** Access a string array within a named element */
	public String[] getArray(String elementName, String childName) {
		
		// create list
		ArrayList<String> strings = new ArrayList<String>();
		
		// A missing element gives an empty array, never null.
		if (elements == null || !elements.containsKey(elementName)) return new String[]{};
		Element el = elements.get(elementName);
		
		NodeList nl = el.getElementsByTagName(childName);
		for (int o = 0; o < nl.getLength(); o++) {
			// Collects the text of each matching descendant in document order.
			String val = nl.item(o).getFirstChild().getNodeValue();
			strings.add(val);
		}
	
		// convert to string array
		String[] ar = strings.toArray(new String[strings.size()]);
		
	    // return the array
		return ar;
	}
	
	/** Get a single value from the config */
	public String getValue(String elementName, String valueName) {
		if (elements != null && elements.containsKey(elementName)) {
			Element el = elements.get(elementName);
			if (el.hasAttribute(valueName)) {
				String val = el.getAttribute(valueName);
				return val;
			}
		}
		return null;
	}
	
	/** Has a value */
	public boolean hasValue(String elementName, String valueName) {
		if (elements != null && elements.containsKey(elementName)) {
			Element el = elements.get(elementName);
			return el.hasAttribute(valueName);
		}
		return false;
	}
	
	/**
	 * Load order: network first only when updateFirst is set, then the cache, then the bundled
	 * resource. It always returns true.
	 */
	public boolean load(Context context, String url, int xmlResource, boolean updateFirst) {
		this.context = context;	

		// set caching properties
		setUpdateInterval(-1);
		setMaxLoadErrors(1);
		setCache(context, true); // enable cache
		setHostType("configHost"); // use config host structure
		setUrl(url);
		
		if (updateFirst && load()) return true;
		
		if (loadFromCache()) return true;
		
		loadFromResourceSingleThread(context, xmlResource);
		return true;
	}

    /** Store the element nodes, passing the hosts element to the host manager */
    public final boolean storeChildElements(NodeList nl) {
    	// The hosts element goes to HostManager and is not stored. Elements with the same name
    	// overwrite each other, so the last one wins.
    	for (int i= 0; i < nl.getLength(); i++) {
    		Node n = nl.item(i);
    		if (n.getNodeType() != Node.ELEMENT_NODE) continue; // skip non-element nodes
            if (n.getNodeName().equalsIgnoreCase("hosts")) {
                HostManager.getInstance().updateHosts((Element) n);
            } else {
                elements.put(n.getNodeName(), (Element) n);
            }
    	}
    	return true;
    }
	
	/**
	 * Parse the stream that holds the xml
	 */
	@Override
	public void parseData(InputStream stream) {
		try {
			Document doc = builder.parse(stream);
			
			NodeList nl = doc.getDocumentElement().getChildNodes();
			
			// Observers are notified even when the root has no children, and they receive the
			// table unchanged.
			if (nl.getLength() > 0) storeChildElements(nl);
			
			setChanged();
			notifyObservers(elements);
			
		} catch (SAXException e) {
			// unparsable config, keep the current elements
		} catch (IOException e) {
			// unreadable config, keep the current elements
		}
	}
}
