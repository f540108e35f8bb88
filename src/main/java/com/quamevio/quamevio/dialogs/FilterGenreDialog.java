/*
 * Slide-in dialog that lists genres from the local database in a multi-choice list, leaving out a
 * fixed set of genres that the filter does not offer. On the first opening it also shows a tip
 * bubble and records that the tip was seen; a tap on the bubble or a touch on the list hides it.
 * The see-mixes button notifies the OnDialogDismiss listener and closes the dialog, while the back
 * button only closes it.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.adapters.GenreImageAdapter;
import com.quamevio.quamevio.interfaces.OnDialogDismiss;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.widgets.BubbleDrawable;

import java.util.ArrayList;

public class FilterGenreDialog extends Dialog implements View.OnClickListener {

    private OnDialogDismiss onDialogDismiss;
    private Context context;

    public FilterGenreDialog(Context context, OnDialogDismiss onDialogDismiss) {
        super(context, R.style.DialogSlideAnim);
        this.context = context;
        this.onDialogDismiss = onDialogDismiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filter_genre);

        Typeface tf = FontLoader.getTypeFace(context, "SourceSansPro-SemiBold");

        TextView title = (TextView) findViewById(R.id.screen_title);
        title.setText(context.getResources().getString(R.string.filter_genres));
        title.setVisibility(View.VISIBLE);

        final RelativeLayout bubble = (RelativeLayout) findViewById(R.id.bubble);
        // The flag is written as soon as the tip is shown, so any later creation of the dialog
        // skips this whole block.
        if (!RMRPreferences.getSeenBubbleSelectGenres(context)) {
            bubble.setVisibility(View.VISIBLE);
            RMRPreferences.setSeenBubbleSelectGenres(context, true);

            TextView tip = (TextView) findViewById(R.id.text_bubble);
            BubbleDrawable drawableBg = new BubbleDrawable(7);
            drawableBg.setCornerRadius(12);
            drawableBg.setAlpha(240);
            drawableBg.setColor(
                    context.getResources().getColor(R.color.blue_dialogs)
            );
            drawableBg.setPadding(25, 25, 25, 25);
            tip.setTypeface(tf);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                bubble.setBackgroundDrawable(drawableBg);
            } else {
                bubble.setBackground(drawableBg);
            }

            bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bubble.setVisibility(View.GONE);
                }
            });
        }

        ListView genreGrid = (ListView) findViewById(R.id.genre_grid);
        // Multiple choice mode lets the list track several checked rows at once;
        // setItemsCanFocus(false) further down keeps row taps with the list rather than with
        // focusable children.
        genreGrid.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        GenreImageAdapter adapter = new GenreImageAdapter(context);
        // List.remove(Object) in the lines below drops only the first equal entry and does nothing
        // for a name the database did not return.
        ArrayList<String> genres = QuameVioDb.getInstance().getAllGenres(context);

        // Hide genres that are not offered in the filter
        genres.remove("Hick Hop");
        genres.remove("Soundtrack");
        genres.remove("Freestyle");
        genres.remove("Christian Hip Hop");
        genres.remove("Motivational");
        genres.remove("Folk");
        genres.remove("Mashup");
        genres.remove("Bollywood");

        adapter.setGenreCollection(genres);
        genreGrid.setAdapter(adapter);
        genreGrid.setItemsCanFocus(false);

        genreGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false while hiding the bubble lets the list still handle this touch
                // normally. Otherwise the list's own onTouchEvent is called here and its result
                // returned, which marks the event consumed when the list handles it.
                if (bubble.getVisibility() == View.VISIBLE) {
                    bubble.setVisibility(View.GONE);
                    return false;
                } else {
                    return view.onTouchEvent(motionEvent);
                }
            }
        });

        ((TextView) findViewById(R.id.btn_see_mixes)).setOnClickListener(this);
        (findViewById(R.id.back_button)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only see-mixes notifies the listener, and it does so before dismiss; back and any other
        // click just dismiss.
        switch (v.getId()) {
            case R.id.btn_see_mixes:
                onDialogDismiss.onDialogDismiss();
                break;
        }
        dismiss();
    }
}
