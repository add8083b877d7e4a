/*
 * Binds titles with optional subtitles to two-line rows, with chosen positions drawn as disabled
 * section headers. names and subtext are parallel by position. getView reuses rows and sets
 * visibility and enabled state on each call, so a recycled header row turns back into a normal
 * row.
 */
package com.lanrozo.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrozo.utils.Utility;

import java.util.ArrayList;

public class GenericListAdapter2 extends ArrayAdapter<String> {
    private final Activity context;
    private final ArrayList<String> names;
    private final ArrayList<String> subtext;
    private ArrayList<Integer> sectionDividerPos;

    public GenericListAdapter2(Activity context, ArrayList<String> names, ArrayList<String> subtext) {
        // The base adapter is given genericlistview, but getView inflates genericlistview2 itself.
        super(context, R.layout.genericlistview, names);
        this.context = context;
        this.names = names;
        this.subtext = subtext;
    }

    public GenericListAdapter2(Activity context, ArrayList<String> names, ArrayList<String> subtext,
                                ArrayList<Integer> sectionDividerPos) {
        super(context, R.layout.genericlistview, names);
        this.context = context;
        this.names = names;
        this.subtext = subtext;
        this.sectionDividerPos = sectionDividerPos;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.genericlistview2, null, true);
        }
        TextView txtTitle = (TextView) rowView.findViewById(R.id.text);
        txtTitle.setText(names.get(position));
        TextView txtTitle2 = (TextView) rowView.findViewById(R.id.text2);
        TextView txtSectionDidiver = (TextView) rowView.findViewById(R.id.sectionDidiver);

        // Header rows show the name in the divider view, hide both text lines and are disabled.
        if (sectionDividerPos != null && sectionDividerPos.contains(position)) {
            txtSectionDidiver.setVisibility(View.VISIBLE);
            txtSectionDidiver.setText(names.get(position));
            txtTitle.setVisibility(View.GONE);
            txtTitle2.setVisibility(View.GONE);
            rowView.setEnabled(false);
        } else {
            txtSectionDidiver.setVisibility(View.GONE);
            rowView.setEnabled(true);
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle2.setVisibility(View.VISIBLE);
            // The subtitle appears only when the list is non-null and non-empty and has a non-null
            // entry here. Otherwise it is hidden and the title is given a 48dp height through
            // Utility.dp2px.
            if (subtext != null && subtext.size() > 0 && subtext.get(position) != null) {
                txtTitle2.setText(subtext.get(position));
            } else {
                txtTitle2.setVisibility(View.GONE);
                txtTitle.setHeight(Utility.dp2px(48));
            }
        }
        return rowView;
    }
}
