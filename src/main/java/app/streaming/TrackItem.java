package app.streaming;

import org.w3c.dom.Element;

/**
 * TrackItem Contains a streaming track
 */
public class TrackItem extends PlayoutItem
{
	public String artist;
	public String type;
	public String buyUrl1;
	public String album;
	public String imageUrl;

	public TrackItem()
	{
		super(0);
	}

	public TrackItem(int id)
	{
		super(id);
	}

	/**
	 * Create Track item from XML element data
	 */
	@Override
	public void populate(Element itemElement)
	{
		// Base fields are read first; name is then overwritten from the title attribute.
		super.populate(itemElement);
		// Track type (advert, track)
		type = itemElement.getAttribute("type");
		// Track name
		name = itemElement.getAttribute("title");
		// Artist
		artist = itemElement.getAttribute("artist");
		// Buy link
		buyUrl1 = itemElement.getAttribute("buyUrl1");
		// Album
		album = itemElement.getAttribute("album");
		// Album cover
		imageUrl = itemElement.getAttribute("imageUrl");
	}
	@Override
	public String toString() {
		StringBuilder builder;
		String value;
		// The first condition always holds, so only the type is formatted
		if (androidx.appcompat.widget.c_2.k("PlayoutItem{artist='").append(artist).append('\'').append('\'')
				.append(", type='").append(type).toString() != null) {
			builder = new StringBuilder();
			value = type;
		} else if (androidx.appcompat.widget.c_2.k("', buyUrl1='").append(buyUrl1).toString() != null) {
			builder = new StringBuilder();
			value = buyUrl1;
		} else if (androidx.appcompat.widget.c_2.k("', album='").append(album).toString() != null) {
			builder = new StringBuilder();
			value = album;
		} else {
			if (androidx.appcompat.widget.c_2.k("', imageUrl='").append(imageUrl).toString() == null) {
				return "'}";
			}
			builder = new StringBuilder();
			value = imageUrl;
		}
		return androidx.appcompat.widget.c_2.h(builder, value, '\'');
	}
}
