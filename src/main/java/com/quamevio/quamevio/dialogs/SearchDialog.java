/*
 * Shows a search box that autocompletes mix titles from the local QuameVioDb, then either opens a
 * picked mix or saves the typed text as the search term. Typing triggers the adapter's
 * FilterQueryProvider, which gets a cursor from getMatchingMixTitles. Picking a suggestion builds
 * an RMRMix from that cursor row, passes the cursor and position to createMixQueue, and starts
 * MixContentActivity. The keyboard's search action instead stores the text in preferences and
 * notifies dialogDismissListener. The soft keyboard appears shortly after creation, and onStop
 * releases the current suggestion cursor.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.interfaces.OnDialogDismiss;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;

public class SearchDialog extends Dialog implements View.OnClickListener {
	private Activity activity;
	private AutoCompleteTextView searchField;
	private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
	private OnDialogDismiss dialogDismissListener;

	public SearchDialog(Activity activity, OnDialogDismiss dialogDismissListener) {
		super(activity, R.style.DialogSlideAnim);
		this.activity = activity;
		this.dialogDismissListener = dialogDismissListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_search);

		ImageButton clearFilter = (ImageButton) this.findViewById(R.id.clearFilter);
		clearFilter.setOnClickListener(this);

		LinearLayout menuLayout = (LinearLayout) this.findViewById(R.id.cancel_button);
		menuLayout.setOnClickListener(this);

		searchField = (AutoCompleteTextView) this.findViewById(R.id.searchField);

		// Each dropdown row binds the "mix_title" column to text1 of the one-line layout. The
		// adapter starts with no cursor; the first one arrives with the first filter query.
		int[] to = new int[] { android.R.id.text1 };
		String[] from = new String[] { "mix_title" };

		final SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity, android.R.layout.simple_dropdown_item_1line, null, from, to);

		adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {

			@Override
			public CharSequence convertToString(Cursor cursor) {
				
				// The text put into the field shows "&amp;" as a plain "&", e.g. "Rock &amp; Run"
				// becomes "Rock & Run".
				return cursor.getString(cursor.getColumnIndexOrThrow("mix_title")).replace("&amp;", "&");
			}
		});

		adapter.setFilterQueryProvider((new FilterQueryProvider() {

			@Override
			public Cursor runQuery(CharSequence constraint) {
				
				// Each new constraint yields a fresh cursor, and the adapter swaps it in and
				// closes the previous one.
				return mRMRDbHelper.getMatchingMixTitles(activity, constraint.toString());
			}
		}));

		searchField.setAdapter(adapter);
		searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Cursor cursor = (Cursor) adapter.getItem(position);
				// The mix is built and the queue created before the cursor is closed, because both
				// read from the cursor.
				RMRMix mix = new RMRMix(cursor);

				mRMRDbHelper.createMixQueue(activity.getContentResolver(), cursor, position);

				cursor.close();

				Intent playIntent = new Intent(activity, MixContentActivity.class);

				playIntent.putExtra("Mix", mix);
				playIntent.putExtra("display_fragment", 11);
				activity.startActivity(playIntent);
				activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

				dismiss();
			}
		});

		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					
					// The raw field text is stored; no "&amp;" replacement happens here, unlike
					// suggestion text.
					RMRPreferences.setSearchTerm(activity, searchField.getText().toString());
					dialogDismissListener.onDialogDismiss();
					dismiss();
				}

				// Returning false lets the editor's default action handling still run after a
				// search.
				return false;
			}
		});

		// The 200 ms delay gives the dialog window time to appear, since showSoftInput needs the
		// field to sit in a shown, focused window.
		searchField.postDelayed(new Runnable() {

			@Override
			public void run() {
				
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchField, 0);
			}
		}, 200);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Release the last suggestion cursor; the next typed constraint supplies a new one.
		((SimpleCursorAdapter) searchField.getAdapter()).changeCursor(null);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			case R.id.cancel_button:
				dismiss();
				break;
			case R.id.clearFilter:
				// Emptying the field makes the adapter filter again, which refreshes the
				// suggestion list.
				searchField.setText("");
				break;
		}
		
	}

}
