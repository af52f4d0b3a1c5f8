package advert;

import java.io.InputStream;

/**
 * Feed that resolves the audio url of an advert
 * 
 */
public class AudioUrlFeed extends Feed {

	@Override
	public void setContentType() {
		// accept audio responses
		addHeader("Accept", "audio/*");
	}

	/**
	 * Notify observers with the cached path, or the url when nothing is cached
	 */
	@Override
	public void parseData(InputStream stream) {		
		// The stream is never read; observers get the cached file path when there is one,
		// otherwise the feed url.
		String url = getPathFromCache();
		if (url == null) url = getUrl();
		
		setChanged();
		notifyObservers(url);
	}
}
