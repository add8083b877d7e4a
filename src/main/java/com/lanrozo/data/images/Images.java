/*
 * Root Images element holding ImageLibrary entries inline; as a DataObjectModel it reports no
 * category and is neither home nor hidden.
 */
package com.lanrozo.data.images;

import com.lanrozo.datamanager.DataObjectModel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Images")
public class Images implements DataObjectModel {

	@ElementList(entry = "ImageLibrary", inline = true, required = true)
	protected List<ImageLibrary> imageLibrary;


	/**
	 * Creates and stores an empty list when none was read, so additions through the returned list
	 * persist.
	 */
	public List<ImageLibrary> getImageLibrary() {
		if (imageLibrary == null) {
			imageLibrary = new ArrayList<ImageLibrary>();
		}
		return this.imageLibrary;
	}
	
	
	@Override
	public String getCategoryId() {
		return null;
	}

	@Override
	public String getCategoryName() {
		return null;
	}

	@Override
	public boolean isHome() {
		return false;
	}

	@Override
	public boolean isHidden() {
		return false;
	}
}
