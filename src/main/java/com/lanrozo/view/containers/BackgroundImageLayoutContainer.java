/*
 * Holds the layout, background image list, cell size, overall size, row and column counts and
 * bounds rectangles that a caller passes in, computing nothing and handing them back through
 * getters; only the layout can be replaced afterwards.
 */
package com.lanrozo.view.containers;

import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.lanrozo.data.panel.BackgroundImage;

import java.util.List;

/**
 * A class to hold all the data about a background image.
 *
 */
public class BackgroundImageLayoutContainer {
	/**
	 * No code here assigns element, so getElement returns null unless a subclass sets it.
	 */
	protected BackgroundImage element;
	protected RelativeLayout layout;
	private float cellWidth;
	private float cellHeight;
	private int width;
	private int height;
	private List<BackgroundImage> backgroundImages;
	private int numberOfRows;
	private int numberOfColumns;
	private Rect[] bounds;
	/**
	 * The list and the bounds array are stored by reference, not copied, so later changes by the
	 * caller show through getBackgroundImages and getBounds.
	 */
	public BackgroundImageLayoutContainer(RelativeLayout layout, List<BackgroundImage> backgroundImages, float cellW, float cellH, int width, int height, Rect[] bounds, int rows, int columns) {
		super();
		this.layout = layout;
		this.backgroundImages = backgroundImages;
		this.cellWidth = cellW;
		this.cellHeight = cellH;
		this.width = width;
		this.height = height;
		this.bounds = bounds;
		this.numberOfRows = rows;
		this.numberOfColumns = columns;
	}
	public Object getElement() {
		return element;
	}
	public float getCellWidth() {
		return cellWidth;
	}
	public float getCellHeight() {
		return cellHeight;
	}
	public RelativeLayout getLayout() {
		return layout;
	}
	public void setLayout(RelativeLayout layout) {
		this.layout = layout;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public List<BackgroundImage> getBackgroundImages() {
		return backgroundImages;
	}
	public int getNumberOfColumns() {
		return numberOfColumns;
	}
	public int getNumberOfRows() {
		return numberOfRows;
	}
	public Rect[] getBounds() {
		return bounds;
	}
}
