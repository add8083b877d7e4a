package com.lanrozo.datamanager;

/**
 * DataManager caches these under the class name plus getCategoryId; a null id means one cached
 * object per class.
 */
public interface DataObjectModel {
	/*
	 * Return the category Id. If not using return null.
	 */
	public String getCategoryId();

	/*
	 * Return the Category Name. Classes implementing this class are responsible
	 * to return its own name.
	 */
	public String getCategoryName();

	/*
	 * Return if the data should be displayed.
	 */
	public boolean isHidden();

	/*
	 * Return if the data is displaying the Home.
	 */
	public boolean isHome();

}
