/*
 * Shows a redeem-code screen whose one button opens a web view for the active user's partner page,
 * then reloads user info when that screen returns success. The host activity is captured in
 * onAttach and reused by the click handler and onActivityResult, so both need attachment to have
 * happened first. The active user is looked up fresh on each click and each result rather than
 * cached.
 */
package com.quamevio.quamevio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.activities.WebViewActivity;
import com.quamevio.quamevio.interfaces.ContentInterface;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.tasks.GetUserInfoTask;
import com.quamevio.quamevio.utils.FontLoader;

public class PromoCodeFragment extends Fragment implements ContentInterface {
	public static final int WEB_VIEW_ACTIVITY = 11;
	public static final String TAG = "WebView";
	private QuameVioDb mRMRDbHelper;
	/**
	 * Intent extra keys under which the click handler stores the title, page address and
	 * redemption flag.
	 */
	public static final String TITLE = "title";
	public static final String URL = "url";
	public static final String REDEMPTION = "redemption";

	private Activity activity;

    private RelativeLayout loadingLayout;

    public PromoCodeFragment() {
		super();
		mRMRDbHelper = QuameVioDb.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static PromoCodeFragment newInstance(int sectionNumber) {
		PromoCodeFragment fragment = new PromoCodeFragment();
		Bundle args = new Bundle();
		// The section number goes in the arguments bundle because arguments survive fragment
		// re-creation, while constructor-set fields do not.
		args.putInt("display_view", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				R.layout.fragment_promo_code, container, false);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading);

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Tints the spinner's indeterminate drawable with a fixed opaque colour using MULTIPLY
        // blending.
        progressBar.getIndeterminateDrawable().setColorFilter(0xffe18d3c, android.graphics.PorterDuff.Mode.MULTIPLY);
		TextView noteText = (TextView) rootView.findViewById(R.id.text_title_redeem_code);
		// A failed font load is only logged, so the title keeps its default typeface.
		try {
			noteText.setTypeface(FontLoader.getTypeFace(activity, "SourceSansPro-Regular"));
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage(), e);
		}

		RelativeLayout buttonEnterCode = (RelativeLayout) rootView.findViewById(R.id.button_enter_code);
		buttonEnterCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra(TITLE, "Redeem Code");
				// With no active user the click does nothing and the intent built above is
				// dropped.
				RMRUser activeUser = mRMRDbHelper.getActiveUser(activity.getContentResolver());
				if (activeUser == null) {
					return;
				}
				// The user id becomes the userid query value, e.g. id 42 gives a query ending in
				// userid=42.
				intent.putExtra(URL, "https://quamevio.com/partner.php?userid=" + activeUser.getUserId());
				intent.putExtra(REDEMPTION, true);
                startActivityForResult(intent, WEB_VIEW_ACTIVITY);
                // Applied right after the launch so the new screen slides in from the right while
                // this one slides out left.
                activity.overridePendingTransition(R.anim.right_slide_in,
						R.anim.left_slide_out);
			}
		});
		return rootView;
	}

	@Override
	public void setData() {

    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any successful result starts a background reload of the active user's info; the cast
		// requires a NavigationActivity host.
		if (resultCode == Activity.RESULT_OK) {
			RMRUser activeUser = mRMRDbHelper.getActiveUser(activity.getContentResolver());
			if (activeUser != null) {
				new GetUserInfoTask(activity, activeUser.getUserId(), (NavigationActivity) activity).execute();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept because the click handler and result callback both need the activity's
		// ContentResolver.
		this.activity = activity;
	}
}
