/*
 * Builds a dialog with a transparent background whose RecyclerView lists the tracks of one mix. On
 * creation it attaches a TrackAdapter with a vertical linear layout, loads the tracks for the
 * stored mix id from the database through the content resolver, and lets the close area dismiss
 * it.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.adapters.TrackAdapter;
import com.quamevio.quamevio.models.QuameVioDb;

/**
 * Lists the tracks of a mix.
 */
public class TrackListingDialog extends Dialog {

    private final Context context;
    private final int mixId;

    public TrackListingDialog(Context context, int mixId) {
        // Uses the same DialogSlideAnim style as the message dialogs.
        super(context, R.style.DialogSlideAnim);
        this.context = context;
        this.mixId = mixId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_track_listing);

        TrackAdapter adapter = new TrackAdapter(context);
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // The adapter is attached to the list before its data is set, and the tracks are looked up
        // by the mix id given at construction.
        adapter.setData(QuameVioDb.getInstance().getMixTracks(context.getContentResolver(), mixId));

        findViewById(R.id.close_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
