/*
 * Holds an options-menu item's image resource and item id, both -1 until set; OptionsMenuDesign
 * reads the image for each icon.
 */
package com.lanrozo.activity;

public class OptionsMenuItemDesign {
    private int imageId = -1;
    private int menuItemId = -1;

    public void setImage(int image) {
        this.imageId = image;
    }

    public int getImage() {
        return imageId;
    }

    public void setItemId(int id) {
        this.menuItemId = id;
    }

    public int getItemId() {
        return menuItemId;
    }
}
