/*
 * Binds a list of strings to rows that can carry an icon, with chosen positions drawn as disabled
 * section headers. The four constructors differ only in which optional data they hold: a highlight
 * position, divider positions, or icon resource ids parallel to names. getView recycles rows. It
 * therefore resets every property it may change (enabled state, title, header and icon
 * visibility), because a recycled row can still carry the look of a header or an iconed row.
 */
package com.lanrozo.activity;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GenericListAdapter extends ArrayAdapter<String> {
	private final Activity context;
	private final ArrayList<String> names;
	private ArrayList<Integer> imageResourceId;
	/**
	 * -1 stands for no highlighted row.
	 */
	private int highlightedItemPos = -1;
	/**
	 * Positions listed here are drawn as section headers rather than ordinary rows.
	 */
	private ArrayList<Integer> sectionDividerPos;
	private static final String LOG_TAG = "GENERIC_LIST_ADAPTER";
	private final int highlightedTextColor = Color.rgb(125, 160, 210);

	public GenericListAdapter(Activity context, ArrayList<String> names) {
		super(context, R.layout.genericlistview, names);
		this.context = context;
		this.names = names;
	}

	public GenericListAdapter(Activity context, ArrayList<String> names, int highlightedItemPos) {
		super(context, R.layout.genericlistview, names);
		this.context = context;
		this.names = names;
		this.highlightedItemPos = highlightedItemPos;
	}

	public GenericListAdapter(Activity context, ArrayList<String> names, ArrayList<Integer> sectionDividerPos) {
		super(context, R.layout.genericlistview, names);
		this.context = context;
		this.names = names;
		this.sectionDividerPos = sectionDividerPos;
	}

	public GenericListAdapter(Activity context, ArrayList<String> names, ArrayList<Integer> sectionDividerPos, 
			ArrayList<Integer> imageResourceId) {
		super(context, R.layout.genericlistview, names);
		this.context = context;
		this.names = names;
		this.sectionDividerPos = sectionDividerPos;
		this.imageResourceId = imageResourceId;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			// The row is inflated without a parent, so its list layout params are set explicitly
			// below.
			rowView = inflater.inflate(R.layout.genericlistview, null, true);
		}
		rowView.setEnabled(true);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
		rowView.setLayoutParams(lp);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.text);
		txtTitle.setText(names.get(position));
		TextView txtSectionDidiver = (TextView) rowView.findViewById(R.id.sectionDidiver);
		try {
			// The icon is shown only when the view exists, the id list is given and non-empty, and
			// this entry is above zero; otherwise it is hidden. With ids [0, id] only position 1
			// shows an icon.
			ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView);
			if(imageView != null && imageResourceId != null) {
				if(imageResourceId.size() > 0 && imageResourceId.get(position) > 0) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageResource(imageResourceId.get(position));
				} else {
					imageView.setVisibility(View.GONE);
				}
			}
		} catch(IndexOutOfBoundsException exc) {
			Log.e(LOG_TAG, "Image resource array index is out of boundary", exc);
		}

		// Header rows show the name in the divider view, hide the title and are disabled.
		if(sectionDividerPos != null && sectionDividerPos.contains(position)) {
			txtSectionDidiver.setVisibility(View.VISIBLE);
			txtSectionDidiver.setText(names.get(position));
			txtTitle.setVisibility(View.GONE);
			rowView.setEnabled(false);
		} else {
			// Ordinary rows hide the divider and show the title again, undoing any header state
			// left on a recycled row.
			txtSectionDidiver.setVisibility(View.GONE);
			txtTitle.setVisibility(View.VISIBLE);
		}
		return rowView;
	}
}
