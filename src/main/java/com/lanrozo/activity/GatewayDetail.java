/*
 * Builds one flat list of strings for a gateway category and shows it as header rows, spacer rows,
 * read-only cells and editable fields. fillDetails reads the static
 * UserDefinedGateways.gatewayCategory and gatewayName and fetches metadata and stored details from
 * the GatewayUIDataManager singleton. It then appends protocol sections with their channel rows,
 * followed by the configuration section. While doing so it records where the configuration title,
 * name, IP and port rows sit. The inner adapter compares each position with those indices to pick
 * a row type, and text typed into editable rows is written back into the same list.
 */
package com.lanrozo.activity;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanrozo.datamanager.GWDetails;
import com.lanrozo.datamanager.GWMetaData;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GatewayDetail extends ListActivity {

	/**
	 * Row model shared with the adapter. An empty string marks a spacer row, and the index fields
	 * below point into this list.
	 */
	ArrayList<String> gatewayProtocols; 
	ArrayList<ArrayList<String>> child;

	/**
	 * Protocol names taken from the metadata. getView styles any row whose text equals one of them
	 * as a gray header. The list stays empty for the "http" and "network" categories.
	 */
	ArrayList<String> protocolHeaders;

	ListAdapter listAdapter;
	int width;
	int labelWidth;
	int valueWidth;
	int gatewayNameIndex;
	int gatewayIpIndex;
	int gatewayConfigIndex;
	int portIndex;

	// New Gateway Items 
	public static String gatewayName;
	/**
	 * Static overrides that take priority over stored details when the name, IP and port rows are
	 * filled. This class reads them but never assigns them.
	 */
	static String loaclGWName = null;
	static String localipAddress = null;
	static int localPort = 0;

	GWDetails gwDetails;

	// Gateway UI Data Manager
	GatewayUIDataManager gwUIDataManager;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Get the Application Width */
		
		width = Utility.getDisplayWidth();

		/* Divide it into cell's width */

		labelWidth = width / 4;

		// Integer arithmetic, so a width of 1080 gives labelWidth 270 and valueWidth 35640 / 100 =
		// 356.
		valueWidth = (width * 33) / 100;

		/* Load Data */
		
		fillDetails();

	}

	void fillDetails() {

		 gwUIDataManager = GatewayUIDataManager.getGatewayUIDataManager();

		protocolHeaders = new ArrayList<String>();
		child = new ArrayList<ArrayList<String>>();
		gatewayProtocols = new ArrayList<String>();

		// The match ignores case, so "HTTP" also qualifies. Only three rows are produced: the
		// category, "Devices" and a spacer. protocolHeaders stays empty, so the device loop below
		// adds nothing and no row is styled as a protocol header.
		if (UserDefinedGateways.gatewayCategory.equalsIgnoreCase("http") || UserDefinedGateways.gatewayCategory.equalsIgnoreCase("network") ) {
			String name = UserDefinedGateways.gatewayCategory;
			gatewayProtocols.add(name);
			gatewayProtocols.add("Devices");
			gatewayProtocols.add("");
			
		} else {
			GWMetaData gwMetadata = gwUIDataManager.getGatewayMetaData(UserDefinedGateways.gatewayCategory);
			// Add Protocol and Channels
			for (int prIdx = 0; prIdx < gwMetadata.getProtocols().size(); prIdx++) {
				protocolHeaders.add(gwMetadata.getProtocols().get(prIdx).toString());
			}

			if (protocolHeaders != null) {
				for (int prIdx = 0; prIdx < protocolHeaders.size(); prIdx++) {
					gatewayProtocols.add(protocolHeaders.get(prIdx).toString());

					// Each protocol adds its header, one "Channel n" row per channel, then a
					// spacer. A protocol "IR" with 2 channels at row k gives "IR" at k, "Channel
					// 1" at k+1, "Channel 2" at k+2 and "" at k+3. The device loop relies on this
					// layout.
					int channelNum = gwMetadata.getChannelsForProtocol(protocolHeaders.get(prIdx).toString());

					for (int ch = 0; ch < channelNum; ch++) {
						gatewayProtocols.add("Channel " + (ch + 1));
					}
					gatewayProtocols.add("");
				}

			}
		} 
		// If Gateway name is non null, Add Channel Devices also
		if (gatewayName != null) {
			gwDetails = gwUIDataManager.getGatewayDetails(UserDefinedGateways.gatewayCategory, gatewayName);
			if (gwDetails != null) {
				/* Get Gateway Channels */
				for (int prIdx = 0; prIdx < protocolHeaders.size(); prIdx++) {

					HashMap<Integer, HashMap<Long, String>> deviceMap = gwDetails.getGatewayChannels(protocolHeaders
							.get(prIdx).toString());

					// indexOf returns the first row with this protocol name, which is the header
					// row the loop above added for it.
					int headerIdx = gatewayProtocols.indexOf(protocolHeaders.get(prIdx).toString());

					if (deviceMap != null) {
						if (deviceMap.size() != 0) {
							// Channel keys are probed as 1 through the map's size. With keys {1,
							// 3}, only keys 1 and 2 are looked up, and only channel 1 receives a
							// device name.
							for (int ch = 0; ch < deviceMap.size(); ch++) {

								HashMap<Long, String> hashDevice = null;

								Integer channel = ch + 1;

								if (deviceMap.get(channel) != null) {
									hashDevice = deviceMap.get(channel);

									Iterator<String> iter = hashDevice.values().iterator();

									// Row headerIdx + channel is this channel's row below the
									// protocol header, so each channel's device name is appended
									// to its own row, three spaces apart.
									String value = gatewayProtocols.get(headerIdx + channel);

									// Only the first device the iterator yields is appended.
									// HashMap value order is unspecified, so with several devices
									// on a channel the one shown is not fixed.
									if (iter.hasNext()) {

										String deviceName = iter.next().toString();

										value = value + "   " + deviceName;

										gatewayProtocols.set(headerIdx + channel, value);

									}

								}
							}
						}

					}
				}

			}
		}
		
		gatewayProtocols.add("Gateway Configuration");
		gatewayProtocols.add("Name");
		// This index is the "Gateway Configuration" title row, which getView styles as a gray header.
		gatewayConfigIndex = gatewayProtocols.size() - 2;
		
		// For the name value, the static local name wins. Otherwise an existing gateway shows its
		// stored name and a new one shows the placeholder "New Gateway".
		if (gatewayName != null ) {
			
			if (loaclGWName != null ) 
				gatewayProtocols.add(loaclGWName);
			else 
				gatewayProtocols.add(gatewayName);
		}
		else {
			if (loaclGWName != null )
				gatewayProtocols.add(loaclGWName);
			else 
				gatewayProtocols.add("New Gateway");
		}
		
		// The name value row just added, which getView turns into an edit field.
		gatewayNameIndex = gatewayProtocols.size() - 1;
		gatewayProtocols.add("IPv4 Address");
		
		// For an existing gateway with neither a local nor a stored address, no value row is
		// added. gatewayIpIndex then lands on the "IPv4 Address" label row, and that row becomes
		// the edit field.
		if (gwDetails != null) {
			
			if ( localipAddress != null ) 
				gatewayProtocols.add(localipAddress);
			else if (gwDetails.getGatewayAddress() != null )
				gatewayProtocols.add(gwDetails.getGatewayAddress());
		}
		else {
			
			// A new gateway with no local address gets a fixed address, which the edit field shows
			// as its hint.
			if (localipAddress != null) 
				gatewayProtocols.add(localipAddress);
			else 
				gatewayProtocols.add("192.168.1.70");
		}
		
		gatewayIpIndex = gatewayProtocols.size() - 1;
		gatewayProtocols.add("");
		
		// This check is case-sensitive, unlike the one at the top. A category of "network" gets no
		// port rows, while "Network" does.
		if ( UserDefinedGateways.gatewayCategory.contains("Network")) {
			
			gatewayProtocols.add("Port");
			
			if (gwDetails != null) {
				
					if (localPort != 0 )
						gatewayProtocols.add( ""+ localPort);
					else if ( gwDetails.getGatewayPort() !=0 ) 
						gatewayProtocols.add("" + gwDetails.getGatewayPort());
			}
				
			else  {
				
				if ( localPort!=0 )
						gatewayProtocols.add(""+localPort);
				else 
						gatewayProtocols.add("0");
			}
				
		}
		
		
		// Without a port section, portIndex lands on the spacer added after the IP. getView tests
		// for empty text first, so that row stays a spacer. For an existing gateway with no port
		// value, the index lands on the "Port" label row instead.
		portIndex = gatewayProtocols.size() - 1;
		// The adapter is created only after every index field is set, because getView reads them
		// for each position.
		listAdapter = new EfficientAdapter(this);
		setListAdapter(listAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds a new view for every position and ignores convertView. getItem and getItemId both
	 * return the position itself.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Holds the most recently built edit field. Each watcher still captures its own position,
		 * so writes go to the right row.
		 */
		EditText e;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return  gatewayProtocols.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public TextView  getTextView() {
			
			// The height is 64 in pixels, so rows look shorter on denser screens.
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 64);
			TextView t = new TextView(GatewayDetail.this);
			t.setLayoutParams(lp);
			t.setTextColor(Color.BLACK);
			t.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			t.setPadding(36, 0, 0, 0);
			
			return t;
			
		}
		
		public EditText  getEditTextView() {
			
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 64);
			EditText e = new EditText(GatewayDetail.this);
			e.setLayoutParams(lp);
			e.setTextColor(Color.BLACK);
			e.setHintTextColor(Color.BLACK);
			e.setSingleLine(true);
			
			e.setFocusable(true);
			
			
			e.setFocusableInTouchMode(true);
			
			e.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			e.setPadding(36, 0, 0, 0);
			
			e.setHint("Test");
			
			e.setBackgroundResource(R.drawable.rounded_edges);
			
			return e;
			
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View view = null;
			
			TextView txt = null;
			
			String currentString = gatewayProtocols.get(position).toString();
						
			// Checks run in a fixed order: empty text makes a spacer, then header text or the
			// configuration title, then the name, IP and port indices, and anything else becomes a
			// read-only cell.
			if (currentString.equalsIgnoreCase("")) {
				view = new View(GatewayDetail.this);
				LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 64);
				view.setLayoutParams(lp);		
				view.setPadding(36, 0, 0, 0);
			} else {

				// Protocol headers are matched by text, but the configuration title is matched by
				// its index.
				if ( protocolHeaders.contains(currentString) || position == gatewayConfigIndex  ) {
					
					txt = getTextView();
					txt.setText(currentString);
					
					txt.setTextSize(25);
					txt.setTextColor(Color.GRAY);
					
					view = txt;
					
				} else if ( position == gatewayIpIndex || position == gatewayNameIndex || position == portIndex  ) {
					
					
					// All three branches do the same thing: the row's current text becomes the
					// hint, so the field starts empty and shows the stored value in gray-free
					// black hint text.
					if ( position == gatewayIpIndex ) {
						e = getEditTextView();
						e.setHint(gatewayProtocols.get(position).toString());
					}
					else if (position == gatewayNameIndex) {
						e = getEditTextView();
						e.setHint(gatewayProtocols.get(position).toString() );
					}
					else   {
						e = getEditTextView();
						e.setHint(gatewayProtocols.get(position).toString() );
					}
					
					// The watcher captures the final position, so each field updates only its own
					// row in gatewayProtocols.
					TextWatcher textWatcher = new TextWatcher() {
						
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							
							// Edits go straight back into the list. Because every getView builds a
							// fresh field, a rebuilt row shows the edited text as its hint.
							// Clearing the field keeps the last stored text, so the row stays an
							// edit field on the next rebuild.
							if (s.length() > 0)
								gatewayProtocols.set(position, s.toString());
						}
					};
					
					e.addTextChangedListener(textWatcher);
					
					view = e;
					
				} else {
					
					txt = getTextView();
					txt.setBackgroundResource(R.drawable.rounded_edges);
					txt.setText(currentString);
			
					view = txt;
				}
			}
			return view;
		}
	}
}
