/*
 * Keeps a list of stations parsed from XML, one ItemAttributes per child element of the document
 * root, built from that element's attributes. load sets the inherited Feed options and tries its
 * sources. parseData passes the parsed children to addStations and then notifies observers with
 * the list. The synchronized getters read that same list by index or by a case-insensitive
 * attribute match.
 */
package advert;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import app.streaming.ItemAttributes;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class StationListLoader
  extends Feed
{
  /**
   * Shared by every synchronized method; getStations returns this same list, not a copy.
   */
  public ArrayList<ItemAttributes> stations = new ArrayList<ItemAttributes>();
  
  public final synchronized boolean addStations(NodeList stations)
  {
    this.stations.clear();
    for (int i = 0, l = stations.getLength(); i < l; i++)
    {
      Node n = stations.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE)
      {
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        NamedNodeMap nodeMap = n.getAttributes();
        for (int a = 0; a < nodeMap.getLength(); a++)
        {
          Attr curAttr = (Attr) nodeMap.item(a);
          attributes.put(curAttr.getNodeName(), curAttr.getNodeValue());
        }
        ItemAttributes newStation = new ItemAttributes(attributes);
        // Elements whose name attribute is missing or empty are dropped after their attributes are
        // copied.
        if (newStation.hasValue("name") && newStation.getValue("name").length()   > 0)
          this.stations.add(newStation);
      }
    }
    return false;
  }


  @Deprecated
  public synchronized String getOption(int stationIndex, String optionName)
  {
    if (stationIndex  > -1 && stationIndex < stations.size())
      return stations.get(stationIndex).getValue(optionName);
    else
      return null;
  }

  public synchronized ItemAttributes getStation(String name, String value)
  {
    // The first match wins; a null value never matches because equalsIgnoreCase returns false for
    // null.
    for (ItemAttributes station : stations)
      if (station.hasValue(name) && station.getValue(name).equalsIgnoreCase(value))
        return station;
    return null;
  }

  public synchronized ArrayList<ItemAttributes> getStations()
  {
    return stations;
  }

  public synchronized ItemAttributes[] getStationsArray()
  {
    if (stations == null)
      return null;
    else
    {
      // Copies under the lock, so the array does not change when the list is reloaded later.
      ItemAttributes stationsArray[] = new ItemAttributes[stations.size()];
      stations.toArray(stationsArray);
      return stationsArray;
    }
  }

  public synchronized int getTotalStations()
  {
    return stations.size();
  }

  public synchronized boolean hasStation(String name, String value)
  {
    for (ItemAttributes station : stations)
      if (station.hasValue(name) && station.getValue(name).equalsIgnoreCase(value))
        return true;
    return false;
  }

  // Tries the remote URL (if asked), then the cache, then the bundled resource.
  public boolean load(Context context, String stationsUrl, int fallbackXmlRes, boolean tryRemoteFirst)
  {
    this.context = context;
    this.setUpdateInterval(-1);
    this.setMaxLoadErrors(1);
    this.setCache(context, true);
    this.setUrl(stationsUrl);
    // When tryRemoteFirst is false, the URL is set but only the cache and the resource are tried;
    // true is returned whichever source ran.
    if (tryRemoteFirst && load())
      return true;
    else
      if (!loadFromCache())
        loadFromResourceSingleThread(context, fallbackXmlRes);
    return true;
  }
  
  @Override
  public void parseData(InputStream stream)
  {
    try
    {
      NodeList stations = builder.parse(stream).getDocumentElement().getChildNodes();
      // A root with no child nodes keeps the current list, yet observers are still notified.
      if (stations.getLength() > 0)
        addStations(stations);
      setChanged();
      notifyObservers(this.stations);
    }
    catch (SAXException e)
    {
      // Parse and read errors are swallowed: the list stays as it was and observers are not
      // notified.
      e.getMessage();
    }
    catch (IOException e)
    {
      e.getMessage();
    }
  }

  public synchronized ItemAttributes getStation(int stationNum) 
  {
    // Indexes such as -1 or size() give null instead of throwing.
    if (stations == null || stationNum  >= stations.size() || stationNum < 0)
      return null;
    else
      return stations.get(stationNum);
  }

}
