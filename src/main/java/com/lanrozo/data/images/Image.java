package com.lanrozo.data.images;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * One image of an image library; its id is what the server's image download takes.
 */
@Element(name = "Image")
public class Image {

	@Attribute(name = "id", required = true)
	protected Long id;

	public Long getId() {
		return id;
	}
}
