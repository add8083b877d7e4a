/*
 * Builds a popup options menu shown at the bottom of the screen. The caller supplies items through
 * setMenuItems, and displayOptionsMenu inflates one table row of icon views whose clicks go to the
 * listener and may dismiss the popup. The popup is only built when none exists. setMenuItems is
 * ignored while the menu is showing, so removeOptionsMenu must run before a new item list can take
 * effect.
 */
package com.lanrozo.activity;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;

/*
 * This class is used to implement our own menu view within the activity (not
 * from the toolbar)
 */
public class OptionsMenuDesign {
    Context menuContext = null;
    /**
     * Set by displayOptionsMenu and cleared by removeOptionsMenu. It is the guard for
     * setMenuItems.
     */
    boolean menuShowing = false;
    boolean hideWhenSelected = true;
    int numberOfRows = 0;

    // Called when an menu item is selected from this menu
    public static interface OnOptionsMenuInvokedListener {
        public void MenuItemSelectedEvent(OptionsMenuItemDesign selecteditem);
    }

    LayoutInflater inflater = null;
    PopupWindow menuWindow = null;
    OnOptionsMenuInvokedListener menuListner = null;
    ArrayList<OptionsMenuItemDesign> menuItemsList = null;

    public OptionsMenuDesign(Context context, OnOptionsMenuInvokedListener menuistener, LayoutInflater inflater) {
        menuListner = menuistener;
        this.menuContext = context;
        this.inflater = inflater;
        menuItemsList = new ArrayList<OptionsMenuItemDesign>();

    }

    public boolean isShowing() {
        return menuShowing;
    }

    public void setDismissOnPressed(boolean hidePopOnSelected) {
        this.hideWhenSelected = hidePopOnSelected;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy. The call is ignored while the
     * menu is showing.
     */
    public synchronized void setMenuItems(ArrayList<OptionsMenuItemDesign> items) {
        if (!menuShowing) {
            menuItemsList = items;
        }
    }

    public synchronized void removeOptionsMenu() {
        menuShowing = false;

        if (menuWindow != null) {
            menuWindow.dismiss();
            menuWindow = null;
        }

    }

    /**
     * If a popup already exists, this only sets the showing flag and builds nothing.
     */
    public synchronized void displayOptionsMenu(View v) {
        menuShowing = true;
        int noOfItems;
        noOfItems = menuItemsList.size();
        if (menuWindow == null) {
            View layout = inflater.inflate(R.layout.optionmenu, null);
            menuWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
            menuWindow.setAnimationStyle(android.R.style.Animation_Dialog);

            // The vertical offset starts at the status bar height. It is forced to 40 when the
            // device manufacturer matches the name from ResourceStrings.
            String manufacturer = Build.MANUFACTURER;
            int statusbarHeight = Utility.getStatusbarHeight();
            if (manufacturer.equalsIgnoreCase(ResourceStrings.getDeviceBarnesNobleName())) {
                statusbarHeight = 40;

            }
            // Sizes of 7.3 or more and below 7.0 sit flush at the bottom. Only sizes from 7.0 up
            // to 7.3 are raised by the offset; for example, 7.1 uses statusbarHeight.
            if (InitApplication.size >= 7.3) {
                menuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

            } else if (InitApplication.size < 7.0) {
                menuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            } else {
                menuWindow.showAtLocation(v, Gravity.BOTTOM, 0, statusbarHeight);

            }
            TableLayout table = (TableLayout) layout.findViewById(R.id.options_menu_holder);
            table.removeAllViews();

            // Creating Initial row
            TableRow tableRow = new TableRow(menuContext);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tableRow.setLayoutParams(layoutParams);

            View menuItemLayout;
            ImageView menuImage;

            // All items go into a single row, so the row grows wider with each item.
            for (int j = 0; j < noOfItems; j++) {

                final OptionsMenuItemDesign menuItem = menuItemsList.get(j);

                menuItemLayout = inflater.inflate(R.layout.optionitem, null);
                menuImage = (ImageView) menuItemLayout.findViewById(R.id.icon);
                menuImage.setImageResource(menuItem.getImage());

                // The click handler captures its own final item, reports it to the listener, and
                // dismisses the popup when hideWhenSelected is true.
                menuItemLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        menuListner.MenuItemSelectedEvent(menuItem);
                        if (hideWhenSelected) {
                            removeOptionsMenu();
                        }
                    }
                });

                tableRow.addView(menuItemLayout);

            }
            table.addView(tableRow);
        }
    }
}
