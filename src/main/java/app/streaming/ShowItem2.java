package app.streaming;

import org.w3c.dom.Element;

/**
 * ShowItem contains a streaming Show
 */
public class ShowItem2 extends PlayoutItem
{
	public String description;
	public String imageUrl;
	public String presenter;

	/**
	 * Uses id 0 when no id is given.
	 */
	public ShowItem2()
	{
		super(0);
	}

	public ShowItem2(int id)
	{
		super(id);
	}

	@Override
	public void populate(Element itemElement)
	{
		// Base fields are read first; name is then overwritten from this element's name attribute.
		super.populate(itemElement);

		// Get shows attributes
		// Show name
		name = itemElement.getAttribute("name");
		// Show description
		description = itemElement.getAttribute("description");
		// Show image
		imageUrl = itemElement.getAttribute("imageUrl");
		// Presenter
		presenter = itemElement.getAttribute("presenter");
	}
}
