/*
 * Shows a slide-animated list of partners read as JSON from RMRUtils.getPartnerList and reports
 * the tapped partner's "partner_code" to each registered listener. Callers register listeners with
 * setPartnerSelectedListener before a tap; onCreate fills the PartnerAdapter and routes list taps
 * to onItemClick. A tap notifies the listeners, then onDestroy releases the listener list, adapter
 * and context, and only then is the dialog dismissed. The back button dismisses without notifying
 * anyone.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.adapters.PartnerAdapter;
import com.quamevio.quamevio.interfaces.OnPartnerSelectedListener;
import com.quamevio.quamevio.utils.RMRUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerSelectionDialog extends Dialog implements AdapterView.OnItemClickListener {

	private Context context;
	public static final int iFIT = -10;
	
	private PartnerAdapter adapter;
	/**
	 * A copy-on-write list lets onItemClick loop over a snapshot, so a listener that registers
	 * another listener during its callback causes no ConcurrentModificationException.
	 */
	private List<OnPartnerSelectedListener> partnerSelectedListeners = new CopyOnWriteArrayList<OnPartnerSelectedListener>();

	public PartnerSelectionDialog(Context context) {
		
		super(context, R.style.DialogSlideAnim);
		this.context = context;
		
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_partner_selection);
		
		ListView partnerList = (ListView)findViewById(R.id.list_partners);
		adapter = new PartnerAdapter(context);
		
		// The partner JSON is read only here, and onCreate runs only the first time this instance
		// is shown.
		JSONArray partnerJSON = RMRUtils.getPartnerList(context);
		adapter.updateEntries(partnerJSON);
		partnerList.setAdapter(adapter);
		partnerList.setOnItemClickListener(this);
		
		LinearLayout backButton = (LinearLayout)this.findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dismiss();
				
			}
		});
		
		TextView screenTitle = (TextView)this.findViewById(R.id.screen_title);
		screenTitle.setText("Partners");
	}

	public void setPartnerSelectedListener(OnPartnerSelectedListener partnerSelectedListener)
	{
		this.partnerSelectedListeners.add(partnerSelectedListener);
	}

	/**
	 * This is not a Dialog lifecycle callback; it runs only from onItemClick, after the listeners
	 * have been notified, and leaves the list, adapter and context null.
	 */
	public void onDestroy() {
		
		partnerSelectedListeners.clear();
		partnerSelectedListeners = null;
		
		adapter = null;
		context = null;
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		JSONObject partnerJSON = adapter.getItem(position);
		
		try {
			
			// getInt throws JSONException when "partner_code" is missing or not numeric; no
			// listener is then called, but the dialog still closes below.
			int partnerId = partnerJSON.getInt("partner_code");
			
			for (OnPartnerSelectedListener partnerSetListener : this.partnerSelectedListeners)
			{
				partnerSetListener.partnerSelected(partnerId);
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		// The order is notify, then release references, then dismiss; releasing first would leave
		// nothing to iterate over.
		onDestroy();
		dismiss();
		
	}

	

}
