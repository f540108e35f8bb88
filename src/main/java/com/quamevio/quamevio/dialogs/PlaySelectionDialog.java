/*
 * Offers four ways to play a mix (standard tempo, manual BPM, step sync, heart) and applies the
 * chosen one to the RMRPlayActivity. Every option layout routes to onClick. Standard writes a zero
 * BPM and tempo and calls dismissListener at once. Manual hands off to SetBpmDialog, which
 * receives the same listener. Steps first checks that the mix has a steady BPM, and heart only
 * shows a notice. Manual and step modes are gated by RMRUtils.verifyMyBeatAccess, and when that
 * check fails this dialog stays open.
 */
package com.quamevio.quamevio.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.RMRPlayActivity;
import com.quamevio.quamevio.interfaces.OnDialogDismiss;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.utils.RMRUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlaySelectionDialog extends Dialog implements View.OnClickListener {

	private RMRPlayActivity activity;
	private RMRMix rmrMix;
	/**
	 * Called directly for the standard choice and passed to SetBpmDialog for the manual choice;
	 * the step choice dismisses without calling it.
	 */
	private OnDialogDismiss dismissListener;
	
	public PlaySelectionDialog(RMRPlayActivity activity, RMRMix rmrMix, OnDialogDismiss dismissListener) {
		
		super(activity, R.style.DialogSlideAnim);
		this.activity = activity;
		this.rmrMix = rmrMix;
		this.dismissListener = dismissListener;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_play_selection);
		
		RelativeLayout standardLayout = (RelativeLayout)this.findViewById(R.id.layout_standard);
		RelativeLayout manualLayout = (RelativeLayout)this.findViewById(R.id.layout_manual);
		RelativeLayout stepsLayout = (RelativeLayout)this.findViewById(R.id.layout_steps);
		RelativeLayout heartLayout = (RelativeLayout)this.findViewById(R.id.layout_heart);
		
		standardLayout.setOnClickListener(this);
		manualLayout.setOnClickListener(this);
		stepsLayout.setOnClickListener(this);
		heartLayout.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId())
		{
			case R.id.layout_standard:
				// Mode 0 goes with a saved BPM of 0.0 and a tempo update of 0.0, so any earlier
				// manual BPM is overwritten both in preferences and in the player.
				activity.setMyBeatMode(0, rmrMix);
				RMRPreferences.setBpmSetting(activity, 0.0f);
				activity.updateTempo(0.0f);
				dismissListener.onDialogDismiss();
				this.dismiss();
				break;
				
			case R.id.layout_manual:
				// If the access check fails, nothing else happens and the selection dialog remains
				// open.
				if(RMRUtils.verifyMyBeatAccess(activity)) {
					showBpmDialog();
				}
				break;
				
			case R.id.layout_steps:
				// Without a steady BPM an explanatory alert opens on top of this dialog, which
				// stays open. The open is logged as "modalOpen" with keyword "tempo_onvaries", and
				// the same params map feeds both Flurry and Mixpanel.
				if (!RMRUtils.hasSteadyBpm(rmrMix))
				{
					
					AlertDialog.Builder builder = RMRUtils.buildDialog(activity, "Not that Magical (yet)", "Syncing with your steps requires a station that has a steady BPM (beats per minute)");
					
					builder.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					builder.create();
					builder.show();
					
					Map<String,String> params = new HashMap<String,String>(1);   
					params.put("keyword", "tempo_onvaries");
					FlurryAgent.logEvent("modalOpen", params);   
					
					MixpanelAPI.getInstance(activity, "YOUR_MIXPANEL_TOKEN").track("modalOpen", new JSONObject(params));
					
				}
				else 
				{
					if(RMRUtils.verifyMyBeatAccess(activity)) {
						// Step sync uses mode 2 and, unlike the standard choice, leaves the saved
						// BPM and tempo untouched and does not call dismissListener.
						activity.setMyBeatMode(2, rmrMix);
						this.dismiss();
					}
				}
				break;
				
			case R.id.layout_heart:
				// No mode is set for heart; the alert opens over this dialog, which stays open.
				AlertDialog.Builder builder = RMRUtils.buildDialog(activity, "Coming Soon!", "myBeat Heart technology is coming soon to Android, thanks for your patience!");
				builder.create();
				builder.show();
				break;
		}
		
	}
	
	/**
	 * Opens SetBpmDialog for the same mix and closes this one. Because the dismiss listener is
	 * handed to the BPM dialog, the caller learns of the closing through that dialog and not
	 * through this one.
	 */
	public void showBpmDialog()
	{
		SetBpmDialog bpmDialog = new SetBpmDialog(activity, rmrMix);
		bpmDialog.setOnDismissListener(dismissListener);
		bpmDialog.show();
		
		this.dismiss();
	}
}
