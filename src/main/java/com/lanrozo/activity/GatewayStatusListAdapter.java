/*
 * Renders a display-only list of gateway and device rows, each with a connection status icon.
 * Three parallel lists indexed by the same position are supplied: the row text, a row type, and a
 * ConnectionStatus. The row type is matched against the gateway or device option text from
 * ResourceStrings. Gateway rows write into gateway_text and device rows into device_text, and the
 * status picks one of four drawables for each kind.
 */
package com.lanrozo.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.utils.ResourceStrings;

import java.util.ArrayList;

public class GatewayStatusListAdapter  extends ArrayAdapter<String> {

	private final Context context;
	private final ArrayList<String> data;
	private final ArrayList<String> dataType;
	private final ArrayList<ConnectionStatus> status;

	public GatewayStatusListAdapter(Context context, ArrayList<String> data, ArrayList<String> dataType, ArrayList<ConnectionStatus> status) {
		// The item count comes from data, so dataType and status need at least as many entries.
		super(context, R.layout.gatewaystatus, data);
		this.context = context;
		this.data = data;
		this.dataType = dataType;
		this.status = status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.gatewaystatus, parent, false);
		// Disabled rows make the list display-only.
		rowView.setEnabled(false);
		if(dataType.get(position).equals(ResourceStrings.getApplicationOptionMenuOptionGatewayText())) {
			TextView txtView = (TextView) rowView.findViewById(R.id.gateway_text);
			ImageView imgView = (ImageView) rowView.findViewById(R.id.image);
			txtView.setVisibility(View.VISIBLE);
			txtView.setText(data.get(position));
			// CONNECTING shows a loader frame, CONNECTED green, NOT_CONNECTED red, and UNAVAILABLE
			// white for gateway rows.
			if(status.get(position) == ConnectionStatus.CONNECTING) {
				
				imgView.setImageResource(R.drawable.loader_1);
			} else if(status.get(position) == ConnectionStatus.CONNECTED){
				imgView.setImageResource(R.drawable.status_gateway_green);
			} else if(status.get(position) == ConnectionStatus.NOT_CONNECTED) {
				imgView.setImageResource(R.drawable.status_gateway_red);
			} else if(status.get(position) == ConnectionStatus.UNAVAILABLE) {
				imgView.setImageResource(R.drawable.status_gateway_white);
			}
		} else if (dataType.get(position).equals(ResourceStrings.getApplicationOptionMenuOptionDeviceText())) {
			TextView txtView = (TextView) rowView.findViewById(R.id.device_text);
			ImageView imgView = (ImageView) rowView.findViewById(R.id.image);
			txtView.setVisibility(View.VISIBLE);
			txtView.setText(data.get(position));
			if(status.get(position) == ConnectionStatus.CONNECTING) {
				imgView.setImageResource(R.drawable.loader_1);
			} else if(status.get(position) == ConnectionStatus.CONNECTED){
				imgView.setImageResource(R.drawable.status_device_green);
			} else if(status.get(position) == ConnectionStatus.NOT_CONNECTED) {
				imgView.setImageResource(R.drawable.status_device_red);
			} else if(status.get(position) == ConnectionStatus.UNAVAILABLE) {
				imgView.setImageResource(R.drawable.status_device_gray);
			}
		}
		// A row whose type matches neither text comes back as inflated, with no text or icon set.
		return rowView;
	}
}
