package com.lanrozo.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Plain text rows of genericlistview, as GenericListAdapter draws them, without the arrow.
 */
public class ListAdapterWithoutArrows extends GenericListAdapter {

	public ListAdapterWithoutArrows(Activity context, ArrayList<String> names) {
		super(context, names);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = super.getView(position, view, parent);
		rowView.findViewById(R.id.image).setVisibility(View.GONE);
		return rowView;
	}
}
