package advert;

import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import pk.AppUtils;
import app.media.Logger;
import app.streaming.ItemAttributes;
import app.streaming.PlayoutItem;
import app.streaming.ShowItem2;
import app.streaming.TrackItem;

/**
 * Keeps time-ordered lists of playout (track) and EPG (show) items parsed from XML. It decides
 * which item is current by comparing a delay-adjusted clock with each item's start and duration.
 * parseData hands item nodes to the parse methods, which build items and merge them through
 * addItem. updateLists then computes syncTime, sorts both lists newest first and runs
 * processLists. processPlayoutItems and processEPGItems pick the current item and call setChanged
 * and notifyObservers when it changes. They then repost themselves on the Handler, through
 * playoutRunnable and epgRunnable, to run again when the current item ends or the next starts.
 * Most methods that touch the lists are synchronized on the instance.
 */
public class ScheduleManager extends XmlFeed {
    public int id;
    public ShowItem2 defaultEpgItem;
    public TrackItem defaultPlayoutItem;
    public ShowItem2 currentEpgItem;
    public TrackItem currentPlayoutItem;
    public TrackItem nextPlayoutItem;
    public TrackItem lastPlayoutItem;
    public long bufferTime = 10000; //time buffered in stream by client in millisec. Default is 10 seconds.
    /**
     * Sum computed in updateLists and subtracted from the wall clock, so items are matched against
     * a lagging clock. For example, activeDelay 0, bufferTime 10000, offset 500 and feedDelay 2000
     * give 12500, so an item starting at T becomes current at T+12500 wall time.
     */
    public long syncTime = 0;
    public long normalDelay = 0;
    public long highQualityDelay = 0;  //time delay used when playing high quality stream
    /**
     * Holds either normalDelay or highQualityDelay, chosen by setHighQuality or setStreamDelay; it
     * only enters syncTime at the next updateLists.
     */
    public long activeDelay = 0;
    public long feedDelay = 0;
    /**
     * When false, the process methods stop reposting themselves and instead notify observers with
     * null.
     */
    public boolean updateEnabled = true;
    public boolean playoutEnabled = true;
    public boolean epgEnabled = true;
    /**
     * When true, a started playout item stays current past its end, and both process methods
     * reschedule every fixed 10 s.
     */
    public boolean ignoreDuration = false;
    public Handler handler = null;
    /**
     * The last epgItem element found under epgDataNext; it is replaced on each parse that contains
     * one.
     */
    public Element nextEpgElement;
    /**
     * After updateLists this list is sorted newest first; addItem caps it at 100 entries.
     */
    public ArrayList<PlayoutItem> playoutItems = new ArrayList<PlayoutItem>();
    public ArrayList<PlayoutItem> epgItems = new ArrayList<PlayoutItem>();
    /**
     * When true, addItem merges items by name alone, ignoring start time.
     */
    public boolean ignoreRepeatTime = false;

    /**
     * Posted by processPlayoutItems and removed in clean, so at most one playout pass is pending
     * at a time.
     */
    public Runnable playoutRunnable = new Runnable() {
        public void run() {
            processPlayoutItems();
        }
    };

    public Runnable epgRunnable = new Runnable() {
        public void run() {
            processEPGItems();
        }
    };

    /**
     * Constructor
     *
     * @param id
     */
    public ScheduleManager(Handler handler, int id) {
        this.id = id;
        this.handler = handler;
    }

    /**
     * Only element nodes named epgItem (any case) are used. While epgEnabled is false they are
     * skipped entirely.
     */
    public final synchronized void parseEpgItems(NodeList nodeList) {
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node n = nodeList.item(i);
            if (n.getNodeName().equalsIgnoreCase("epgItem") &&
                    n.getNodeType() == Node.ELEMENT_NODE ) {
                if (epgEnabled) {
                    ShowItem2 epgItem = new ShowItem2();
                    epgItem.populate((Element) n);
                    Hashtable<String, String> customFields = parseCustomFieldsNode(n);
                    epgItem.addCustomFields(customFields);
                    addItem( epgItems, epgItem);
                }
            }
        }

    }

    /**
     * Rejects items shorter than 10 s or without a name, and logs why. Otherwise it updates an
     * existing item in place or appends a new one.
     */
    public synchronized void addItem(ArrayList<PlayoutItem> items, PlayoutItem item) {

        PlayoutItem matchItem = null;
        if ( item.duration >= 10000 ) {  //ignore less than 10 seconds
            if ( item.name != null && item.name.length() > 0) {
                // An existing item matches on equal name and, unless ignoreRepeatTime, equal start
                // time. If several match, the last one scanned wins.
                for (PlayoutItem pi : items)
                    if (pi.name.equals(item.name)) {
                        if (ignoreRepeatTime || pi.time == item.time)
                            matchItem = pi;
                    }

                // Updating in place keeps the object identity, which the process methods compare
                // by reference to avoid notifying observers again.
                if (matchItem != null) {
                    matchItem.time = item.time;
                    matchItem.duration = item.duration;
                    matchItem.status = item.status;
                }
                else {
                    items.add(item);
                    // The list is capped at 100 items by removing the item with the earliest time.
                    if (items.size() > 100) {
                        // Index 0 only seeds the scan. After updateLists it holds the latest item,
                        // and new items are appended unsorted, so the earliest item has to be
                        // searched for.
                        PlayoutItem oldest = items.get(0);
                        for (PlayoutItem pi : items)
                            if (pi.time < oldest.time)
                                oldest = pi;
                        items.remove(oldest);
                    }
                }

            } else {
                Logger.e("name: <Empty>");
            }
        } else {
            Logger.e(item.duration + " < MINIMUM_DURATION");
        }

    }

    /**
     * Same filtering as parseEpgItems, but for playoutItem elements, producing TrackItem objects.
     * This is what lets the getters cast list entries to TrackItem.
     */
    public final synchronized void parsePlayoutItems(NodeList nodeList) {

        for (int i = 0; i < nodeList.getLength(); i++) {

            Node n = nodeList.item(i);
            if (n.getNodeName().equalsIgnoreCase("playoutItem") &&
                    n.getNodeType() == Node.ELEMENT_NODE ) {
                if (playoutEnabled) {
                    TrackItem playoutItem = new TrackItem();
                    playoutItem.populate((Element) n);
                    Hashtable<String, String> customFields = parseCustomFieldsNode(n);
                    playoutItem.addCustomFields(customFields);
                    addItem(playoutItems, playoutItem);
                }
            }
        }
    }

    /**
     * Sets the current items to null rather than the defaults and cancels pending passes. Nothing
     * reschedules until processLists runs again. handler must be non-null, since removeCallbacks
     * is called unconditionally.
     */
    public void clean() {

        currentPlayoutItem = null;
        currentEpgItem = null;

        if( epgItems!= null )
            epgItems.clear();
        if( playoutItems != null )
            playoutItems.clear();

        handler.removeCallbacks(playoutRunnable);
        handler.removeCallbacks(epgRunnable);

    }

    /**
     * Disables station EPG data
     */
    public void disableEPGData() {
        // Affects later parses and processLists only. Items already held and an already posted
        // epgRunnable are not removed.
        epgEnabled = false;
    }

    /**
     * Disables station playout data
     */
    public void disablePlayoutData() {
        playoutEnabled = false;
    }


    /**
     * Returns the first direct child element whose name matches exactly (case-sensitive), or null
     * for non-elements, childless nodes or no match.
     */
    public Node findSubNode(String name, Node xmlNode) {
        if ((xmlNode.getNodeType() == Node.ELEMENT_NODE) &&
                (xmlNode.hasChildNodes())) {
            NodeList nodes = xmlNode.getChildNodes();
            for (int cnt = 0; cnt < nodes.getLength(); cnt++) {
                Node node = nodes.item(cnt);
                if ((node.getNodeType() == Node.ELEMENT_NODE) &&
                        (node.getNodeName().equals(name))) {
                    return node;
                }
            }
        }

        return null;
    }


    /**
     * Get current EPG item
     *
     * @return current epg item
     */
    public ShowItem2 getCurrentEPGItem() {
        // Null before initDefaultItems or after clean; otherwise it is the item last chosen by
        // processEPGItems or the default.
        if (currentEpgItem != null)
            return currentEpgItem;
        else
            return null;

    }

    /**
     * Get current playout item
     *
     * @return current playout item
     */
    public TrackItem getCurrentPlayoutItem() {
        if (currentPlayoutItem != null)
            return currentPlayoutItem;
        else
            return null;

    }

    /**
     * Null only when no epgDataNext item has been parsed; a missing attribute yields the DOM's
     * empty string.
     */
    public String getEpgItemNextAttribute(String attrName) {
        if (nextEpgElement != null) {
            return nextEpgElement.getAttribute(attrName);
        }
        return null;
    }

    /**
     * Get future playout items
     *
     * @return Array of future playout items
     */
    public synchronized ArrayList<TrackItem> getPlayoutFutureItems() {
        ArrayList<TrackItem> items = new ArrayList<TrackItem>();
        // The status match ignores case, and the result keeps list order, which is newest first
        // after updateLists.
        for(PlayoutItem item : playoutItems) {
            if (item.status.equalsIgnoreCase("queued"))
                items.add((TrackItem)item );
        }
        return items;
    }

    public synchronized TrackItem[] getPlayoutFutureItemsArray() {
        // Copies into an array of exact size; the array is empty when nothing is queued.
        ArrayList<TrackItem> list = getPlayoutFutureItems();
        if (list == null) return null;
        TrackItem[] items = new TrackItem[list.size()];
        list.toArray(items);
        return items;
    }


    /**
     * Get Played history items
     *
     * @return Array of history playout items
     */
    public synchronized ArrayList<TrackItem> getPlayoutHistoryItems() {
        ArrayList<TrackItem> items = new ArrayList<TrackItem>();
        for(PlayoutItem item : playoutItems) {
            if (item.status.equalsIgnoreCase("history"))
                items.add((TrackItem)item );
        }

        return items;
    }

    public synchronized TrackItem[] getPlayoutHistoryItemsArray() {
        ArrayList<TrackItem> list = getPlayoutHistoryItems();
        if (list == null) return null;
        TrackItem[] items = new TrackItem[list.size()];
        list.toArray(items);
        return items;
    }

    public synchronized TrackItem[] getPlayoutHistoryItemsArrayByTime() {
        ArrayList<TrackItem> list = getPlayoutHistoryItemsByTime();
        if (list == null) return null;
        TrackItem[] items = new TrackItem[list.size()];
        list.toArray(items);
        return items;
    }

    public synchronized ArrayList<TrackItem> getPlayoutHistoryItemsByTime() {
        ArrayList<TrackItem> items = new ArrayList<TrackItem>();
        for(PlayoutItem item : playoutItems) {
            // Uses the raw wall clock, not the syncTime-adjusted one used by processPlayoutItems.
            // An item with time 1000 and duration 60000 is included once the clock passes 61000,
            // whatever its status.
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (item.status.equalsIgnoreCase("history") ||
                    (item.time + item.duration) < currentTime )
                items.add((TrackItem)item );
        }

        return items;
    }

    public synchronized ArrayList<PlayoutItem> getPlayoutItems() {
        // Returns the internal list itself, so changes made by a caller affect later scheduling
        // passes.
        return playoutItems;
    }

    public synchronized TrackItem[] getPlayoutItemsArray() {
        TrackItem[] items = null;

        if ( playoutItems != null ) {
            // A snapshot of every playout item regardless of status.
            items = new TrackItem[playoutItems.size()];
            playoutItems.toArray(items);
        }

        return items;
    }

    public synchronized TrackItem getPlayoutLastItem() {
        // Set by processPlayoutItems to the entry one place after the current item in the
        // newest-first list, so the previous track. clean does not reset it.
        return lastPlayoutItem;
    }

    public synchronized TrackItem getPlayoutNextItem() {
        // Set to the entry one place before the current item, so the track that starts next. It
        // keeps its old value when the current item is at index 0.
        return nextPlayoutItem;
    }

    /**
     * Get history playout items
     *
     * @return Array of history playout items
     */
    public synchronized ArrayList<TrackItem> getPlayoutHistoryItems(boolean aIncludeCurrentItem) {
        ArrayList<TrackItem> items = new ArrayList<TrackItem>();

        for(PlayoutItem item : playoutItems) {
            if(aIncludeCurrentItem) {
                // With the flag set, the currently playing item is returned along with the
                // history.
                if (item.status.equalsIgnoreCase("history") ||
                    item.status.equalsIgnoreCase("playing"))
                    items.add((TrackItem)item );
            } else {
                if (item.status.equalsIgnoreCase("history"))
                    items.add((TrackItem)item );
            }
        }
        return items;
    }

    /**
     * Checks if future playout items exist
     *
     * @return true if future playout items exist, false otherwise
     */
    public synchronized boolean hasPlayoutFutureItems() {
        // Builds the full queued list just to test for emptiness.
        return !getPlayoutFutureItems().isEmpty();
    }

    /**
     * Checks if history playout items exist
     *
     * @return true if history playout items exist, false otherwise
     */
    public synchronized boolean hasPlayoutHistoryItems() {
        return !getPlayoutHistoryItems().isEmpty();
    }

    public void ignoreDurationEnabled(boolean ignore) {
        ignoreDuration = ignore;
    }

    /**
     * Creates default show and track items with time and duration 0. They are never put in the
     * lists; the process methods fall back to them only when no list item covers the adjusted
     * clock.
     */
    public void initDefaultItems(StationListLoader loader, int stationIdx) {

        defaultEpgItem = new ShowItem2(id);
        defaultPlayoutItem = new TrackItem(id);
        ItemAttributes station = loader.getStation(stationIdx);
        // When the loader returns no station, the defaults stay blank and neither the current
        // items nor the lists change.
        if (station != null) {

            defaultPlayoutItem.type = "";
            defaultPlayoutItem.time = 0;
            defaultPlayoutItem.imageUrl = station.getValue("defaultNowPlayingImageUrl");
            //TRACK
            defaultPlayoutItem.duration = 0;
            defaultPlayoutItem.artist = "";
            defaultPlayoutItem.buyUrl1 = "";
            defaultPlayoutItem.album = "";
            defaultPlayoutItem.name = station.getValue("defaultNowPlayingTitle");
            // Missing titles become empty strings, so name comparisons in the process methods do
            // not meet null. The image URLs may remain null.
            if (defaultPlayoutItem.name == null)
                defaultPlayoutItem.name = "";

            //SHOW
            defaultEpgItem.name = station.getValue("defaultNowEpgTitle");
            // EPG title falls back in order: defaultNowEpgTitle, then defaultEpgName, then an
            // empty string.
            if (defaultEpgItem.name == null) defaultEpgItem.name = station.getValue("defaultEpgName");
            if (defaultEpgItem.name == null) defaultEpgItem.name = "";

            defaultEpgItem.description = station.getValue("defaultNowEpgSubtitle");
            if (defaultEpgItem.description == null) defaultEpgItem.description = "";

            defaultEpgItem.imageUrl = station.getValue("defaultNowEpgImageUrl");

            defaultEpgItem.time = 0;
            defaultEpgItem.duration = 0;

            // Shows the defaults at once and drops items from any previous station.
            currentPlayoutItem = defaultPlayoutItem;
            currentEpgItem = defaultEpgItem;

            //clean list
            epgItems.clear();
            playoutItems.clear();

        }
    }

    /**
     * Reads name and value attributes from customField children of the node's customFields child.
     * For example, a customField with name a and value 1 maps a to 1.
     */
    public Hashtable<String,String> parseCustomFieldsNode(Node xmlNode) {
        Hashtable<String,String> customFields = new Hashtable();
        Node subNode = findSubNode("customFields", xmlNode);
        if(subNode != null) {

            NodeList customFieldList =  subNode.getChildNodes();
            String name, val;

            int len = customFieldList.getLength();

            for(int i = 0; i < len; i++) {

                Node n = customFieldList.item(i);
                if(n.getNodeName().equals("customField")) {

                    NamedNodeMap map = n.getAttributes();
                    name = null;
                    val = null;
                    for(int j = 0; j < map.getLength(); j++) {

                        Attr attr = (Attr)map.item(j);
                        if (attr.getNodeName().equals("name")) {
                            name = attr.getNodeValue();
                        }
                        else if (attr.getNodeName().equals("value")) {
                            val = attr.getNodeValue();
                        }
                    }
                    // Fields missing either attribute are dropped. A repeated name keeps the value
                    // seen last, because put replaces it.
                    if (name != null && val != null)
                        customFields.put(name, val);
                }
            }
        }

        return customFields;

    }


    /**
     * Parse xml data
     *
     * @param src XML input
     */
    public void parseData( InputSource src ) {

        try {

            Node node;
            // The parser comes from the inherited feed class; parse failures are only logged, and
            // updateLists is then skipped.
            Document doc = builder.parse(src);
            Element data = doc.getDocumentElement();
            NodeList nodeList = data.getChildNodes();
            for(int i = 0; i < nodeList.getLength(); i++) {

                node = nodeList.item( i );

                // Items sitting directly under the root pass the whole sibling list. Each such
                // child therefore triggers another pass over every sibling, and addItem's name and
                // time match merges the repeats instead of adding duplicates.
                if (node.getNodeName().equalsIgnoreCase("playoutItem")) {
                    parsePlayoutItems(nodeList);
                } else if (node.getNodeName().equalsIgnoreCase("epgItem")) {
                    parseEpgItems(nodeList);
                } else if (node.getNodeName().equalsIgnoreCase("epgData")) {
                    NodeList childNodeList = node.getChildNodes();
                    parseEpgItems(childNodeList);
                } else if (node.getNodeName().equalsIgnoreCase("epgDataNext")) {
                    // Only the last epgItem element here is kept; it is not added to epgItems.
                    NodeList childNodeList = node.getChildNodes();
                    for (int j = 0; j < childNodeList.getLength(); j++) {
                        Node n = childNodeList.item(j);
                        if (n.getNodeName().equalsIgnoreCase("epgItem") &&
                                n.getNodeType() == Node.ELEMENT_NODE) {
                            nextEpgElement = (Element) n;
                        }
                    }
                } else if (node.getNodeName().equalsIgnoreCase("playoutData")) {
                    NodeList childNodeList = node.getChildNodes();
                    parsePlayoutItems(childNodeList);
                }

            }

            // Runs after every successful parse, even one with no items, so syncTime and the
            // timers are always refreshed.
            updateLists();

        } catch ( SAXException e ) {
            Logger.e( e.getMessage());
        } catch ( IOException e ) {
            Logger.e( e.getMessage());
        }
    }

    public synchronized void processEPGItems() {
        //validate epg list by date and time
        long syncedDate = new Date().getTime() - syncTime;
        // Starts at -1, meaning no future show has been seen. Because the list is newest first,
        // each later future start overwrites it, so when the current show is reached it holds the
        // nearest upcoming start.
        long nextEPGTime = -1;

        for(int i = 0; i < epgItems.size(); i++) {
            ShowItem2 epgItem = (ShowItem2)epgItems.get(i);

            // A null entry ends the pass without rescheduling.
            if ( epgItem == null )
                return;

            long epgStartTime= epgItem.time;
            long epgEndTime= epgItem.time + epgItem.duration;

            // Both bounds are strict, so a show is not current at its exact start or end
            // millisecond; ignoreDuration does not widen this check.
            if ( syncedDate > epgStartTime && syncedDate < epgEndTime ) {

                //trigger an event for the client apps to set images , text content, if an update is needed
                if ( ( currentEpgItem == null || currentEpgItem != epgItem ) &&
                        ( currentEpgItem == null || !currentEpgItem.name.equals(epgItem.name)) ) {
                    // Observers are notified only when the show differs both by reference and by
                    // name, so back-to-back shows with the same title do not raise an event.
                    currentEpgItem = epgItem;
                    setChanged();
                    notifyObservers(currentEpgItem );

                }

                //check for next epg-item
                long delay = epgEndTime - syncedDate;
                // Wakes at whichever comes first: the current show's end or the next show's start.
                // For example, with syncedDate 100000, a show from 90000 lasting 60000 gives a
                // delay of 50000, or 20000 if another show starts at 120000.
                if (nextEPGTime != -1 && nextEPGTime < epgEndTime)
                    delay = nextEPGTime - syncedDate;

                if (updateEnabled ) {
                    handler.removeCallbacks(epgRunnable);
                    // The fixed 10 s replaces the computed delay.
                    if ( ignoreDuration ) {
                        handler.postDelayed(epgRunnable, 10000);
                    } else {
                        handler.postDelayed(epgRunnable, delay);
                    }
                } else
                {
                    // With updates off, observers receive null instead of a new timer being
                    // posted.
                    setChanged();
                    notifyObservers(null);
                }

                return;
            } else if ( syncedDate < epgStartTime ) {
                nextEPGTime = epgStartTime;
            }

        }

        // No show covers the adjusted clock, so the default is shown; the notification is sent
        // only on the switch to it.
        if ( currentEpgItem != defaultEpgItem ) {
            currentEpgItem = defaultEpgItem;

            setChanged();
            notifyObservers(currentEpgItem );
        }

        // One second is used when no future show is known, so the list is polled until new data
        // arrives.
        long delay = 1000;  //default one second
        if (nextEPGTime != -1) {
            delay = nextEPGTime - syncedDate;
        }

        if (updateEnabled ) {
            handler.removeCallbacks(epgRunnable);
            if ( ignoreDuration ) {
                handler.postDelayed(epgRunnable, 10000);
            } else {
                handler.postDelayed(epgRunnable, delay);
            }
        } else
        {
            setChanged();
            notifyObservers(null);
        }

    }


    public void processLists() {

        //validate playout list by date and time
        if ( playoutEnabled )
            processPlayoutItems();
        if (epgEnabled )
            processEPGItems();

    }

    public synchronized void processPlayoutItems() {
        //validate playout list by date and time
        long syncedDate = new Date().getTime() - syncTime;
        // Same -1 marker as in processEPGItems: after the newest-first scan it holds the nearest
        // future track start.
        long nextTrackTime = -1;

        for(int i = 0; i < playoutItems.size(); i++) {
            TrackItem playoutItem = (TrackItem) playoutItems.get(i);

            if ( playoutItem == null )
                return;

            long trackStartTime= playoutItem.time;
            long trackEndTime= playoutItem.time + playoutItem.duration;

            // With ignoreDuration, the first started track in newest-first order is chosen, that
            // is, the latest one to start, even after its end.
            if ( syncedDate > trackStartTime && ( syncedDate < trackEndTime || ignoreDuration )) {

                //trigger an event for the client apps to set images , text content, if an update is needed
                if ( currentPlayoutItem == null || (currentPlayoutItem != playoutItem && !AppUtils.isEqual(currentPlayoutItem.name, playoutItem.name ))) {
                    // Notifies when there was no current item, or when the item differs by
                    // reference and is not equal by name according to AppUtils.isEqual.
                    currentPlayoutItem = playoutItem;

                    // Index i-1 has a later start in the newest-first list, so it is the upcoming
                    // track.
                    if ( i > 0 )
                        nextPlayoutItem = (TrackItem)playoutItems.get(i - 1);

                    // Index i+1 started earlier, so it is the previous track.
                    if ( playoutItems.size() > (i+1))
                        lastPlayoutItem = (TrackItem)playoutItems.get(i + 1);

                    setChanged();
                    notifyObservers(currentPlayoutItem );

                }

                //check for next track-item
                long delay = trackEndTime - syncedDate;
                // Wakes at the earlier of the current track's end or the next track's start.
                if (nextTrackTime != -1 && nextTrackTime < trackEndTime) {
                    delay = nextTrackTime - syncedDate;
                }

                if (updateEnabled) {
                    handler.removeCallbacks(playoutRunnable);
                    if (ignoreDuration) {
                        handler.postDelayed(playoutRunnable, 10000);
                    } else {
                        handler.postDelayed(playoutRunnable, delay);
                    }
                }
                else {
                    setChanged();
                    notifyObservers(null);
                }
				return;
			} else if ( syncedDate < trackStartTime ) {
				nextTrackTime = trackStartTime;
			}

		}

        // Falls back to the default track and notifies only when switching to it.
        if ( currentPlayoutItem != defaultPlayoutItem ) {
            currentPlayoutItem = defaultPlayoutItem;

            setChanged();
            notifyObservers(currentPlayoutItem );
        }

        // Without a known future track, polling every ten seconds is used, compared with one
        // second for EPG.
        long delay = 10000; 	//default ten seconds
        if (nextTrackTime != -1 )
            delay = nextTrackTime - syncedDate;

        if (updateEnabled) {
            handler.removeCallbacks(playoutRunnable);
            if (ignoreDuration) {
                handler.postDelayed(playoutRunnable, 10000);
            } else {
                handler.postDelayed(playoutRunnable, delay);
            }
        } else
        {
            setChanged();
            notifyObservers(null);
        }

    }

    /**
     * Sets the buffer time in milisec.
     *
     * @param time buffer time in milisec.
     */
    public void setBufferTime(long time) {
        // Takes effect at the next updateLists, where syncTime is recomputed.
        bufferTime = time;
    }

    public void setFeedDelay(long delay) {
        feedDelay = delay;
    }

    /**
     * Sets the stream high quality setting
     *
     * @param highQuality
     */
    public void setHighQuality(boolean highQuality) {
        // Only chooses activeDelay; the new value enters syncTime at the next updateLists.
        if (highQuality) {
            activeDelay = highQualityDelay;
        } else {
            activeDelay = normalDelay;
        }
    }

    public void setIgnoreRepeatTime(boolean ignore) {
        ignoreRepeatTime = ignore;
    }

    /**
     * Sets the stream delays
     *
     * @param normal
     * @param highQuality
     */
    public void setStreamDelay(long normal, long highQuality) {
        normalDelay = normal;
        highQualityDelay = highQuality;
        // activeDelay starts at the high-quality value until setHighQuality(false) is called.
        activeDelay = highQuality;
    }

    public void setUpdate(boolean aEnabled) {
        // Turning updates off does not remove callbacks already posted; the change applies at the
        // next pass.
        updateEnabled = aEnabled;
    }

    /**
     * Updates the track items lists with the synchronization time.
     */
    public synchronized void updateLists() {

        // All four terms are in milliseconds and make up how far behind the wall clock items are
        // matched.
        syncTime = activeDelay + bufferTime + getHttpServerOffset() + feedDelay;

        if ( playoutEnabled ) {//sort items by time
            Collections.sort(playoutItems, new Comparator() {
                public int compare(Object o1, Object o2) {

                    PlayoutItem trackItem1 = (PlayoutItem) o1;
                    PlayoutItem trackItem2 = (PlayoutItem) o2;

                    // A positive result when the second item is later gives newest-first order.
                    // The process methods rely on this order for the next and last items and for
                    // nextEPGTime and nextTrackTime.
                    return (int) (trackItem2.time - trackItem1.time);
                }

            });
        }

        if ( epgEnabled ) { //sort items by time
            Collections.sort(epgItems, new Comparator() {
                public int compare(Object o1, Object o2) {

                    PlayoutItem showItem1 = (PlayoutItem) o1;
                    PlayoutItem showItem2 = (PlayoutItem) o2;

                    return (int) (showItem2.time - showItem1.time);
                }

            });
        }

        // Sorting comes first, because both process passes assume the newest-first order.
        processLists();
    }
}
