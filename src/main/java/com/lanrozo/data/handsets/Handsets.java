/*
 * Holds the Handset entries under a Handsets root, each written inline with no wrapper element,
 * plus an optional license attribute; as a DataObjectModel it has no category and is neither home
 * nor hidden.
 */
package com.lanrozo.data.handsets;

import com.lanrozo.datamanager.DataObjectModel;

import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Handsets")
public class Handsets implements DataObjectModel {

	@ElementList(entry = "Handset", inline = true, required = true)
	protected List<Handset> handset;

    @Attribute(name = "license", required = false)
    private String license;

	
	/**
	 * When no list was read, a shared immutable empty list comes back, so callers cannot add
	 * entries through it, and there is no setter for the list.
	 */
	public List<Handset> getHandset() {
        return handset == null ? Collections.<Handset>emptyList() : handset;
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

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }
}
