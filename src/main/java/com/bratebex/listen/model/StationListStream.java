/*
 * Holds one stream's URL, quality, type and bit rate; toString reports only the URL and quality.
 */
package com.bratebex.listen.model;

public class StationListStream {
	public String streamUrl;
	public String streamQuality;
	public String streamType;
	public int streamBitRate;

    @Override
    public String toString() {
        return "StationListItem{" +
                "streamUrl='" + streamUrl + '\'' +
                ", streamQuality='" + streamQuality + '\'' +
                '}';
    }
}
