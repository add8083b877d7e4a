package com.lanrozo.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Plain text rows of genericlistview: no arrow, no icon and no section divider.
 */
public class ListAdapterWithoutArrows extends ArrayAdapter<String> {
	private final Activity context;
	private final ArrayList<String> names;

	public ListAdapterWithoutArrows(Activity context, ArrayList<String> names) {
		super(context, R.layout.genericlistview, names);
		this.context = context;
		this.names = names;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.genericlistview, null, true);
		}
		TextView txtTitle = (TextView) rowView.findViewById(R.id.text);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(names.get(position));
		hide(rowView, R.id.sectionDidiver);
		hide(rowView, R.id.imageView);
		hide(rowView, R.id.image);
		return rowView;
	}

	private static void hide(View rowView, int id) {
		View child = rowView.findViewById(id);
		if (child != null) {
			child.setVisibility(View.GONE);
		}
	}
}
