/*
 * Inflates a search field whose dropdown suggests past searches and whose choices start a search.
 * Typed text goes to the database helper's suggestion history query, and the returned cursor's
 * suggestion_text column fills each row. A chosen row or the keyboard's search action opens
 * NavigationActivity with ACTION_SEARCH and the text as the query extra. All three constructors
 * run the same setup, which also asks for the soft keyboard 200 ms after creation.
 */
package com.quamevio.quamevio.widgets;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.FrameLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.models.QuameVioDb;

/**
 * View to wrap the search mixes
 */

public class SearchMixesView extends FrameLayout {
    private QuameVioDb mRMRDbHelper;

    public SearchMixesView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }

    public SearchMixesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public SearchMixesView(Context context) {
        super(context);
        initView(context);

    }

    private void initView(final Context context) {
        // The shared helper instance, later queried from the filter for suggestions.
        mRMRDbHelper = QuameVioDb.getInstance();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Because this view is passed as the root, the layout is attached to this frame and this
        // view is returned, so the lookup below searches the inflated children.
        View searchView = inflater.inflate(R.layout.action_view_edittext, this);
        final AutoCompleteTextView searchField = (AutoCompleteTextView) searchView.findViewById(R.id.searchField);
        // Define the array that will provide the data
        int[] layoutRows = new int[]{R.id.text_suggestion};
        // Column names and view ids pair by position: suggestion_text fills text_suggestion.
        String[] cursorColumns = new String[]{"suggestion_text"};
        // Use this array to initialize the adapter
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.row_suggestion, null, cursorColumns, layoutRows);
        adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cursor) {
                // The returned string is what the field shows after a suggestion is picked;
                // getColumnIndexOrThrow fails if the cursor has no suggestion_text column.
                String suggestedText = cursor.getString(cursor.getColumnIndexOrThrow("suggestion_text"));
                // This is needed in order to properly add characters to the AutoCompleteTextView.
                // For example, if we type "half &" and select a "Half & Half" suggestion,
                // we would be left with "Half amp;Half" without the replace
                suggestedText = suggestedText.replace("&amp;", "&");
                return suggestedText;
            }
        });
        adapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(CharSequence constraint) {
                // Called by the adapter's filter off the main thread as the text changes, and the
                // cursor it returns replaces the adapter's current one.
                return mRMRDbHelper.getSuggestionHistory(context.getContentResolver(), constraint.toString());
            }
        });
        searchField.setAdapter(adapter);
        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // The query is taken from the row's displayed text, which is bound straight from
                // the cursor, not from the converted string placed in the field.
                TextView suggestionText = ((TextView) view.findViewById(R.id.text_suggestion));
                Intent intent = new Intent(context, NavigationActivity.class);
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, suggestionText.getText().toString());
                context.startActivity(intent);
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Intent intent = new Intent(context, NavigationActivity.class);
                    intent.setAction(Intent.ACTION_SEARCH);
                    intent.putExtra(SearchManager.QUERY, v.getText().toString());
                    context.startActivity(intent);
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs even after a search has started.
                return false;
            }
        });

        // The keyboard request is posted 200 ms later instead of being made during construction,
        // while the view is not yet attached to a window.
        searchField.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchField, 0);
            }
        }, 200);
    }

}
