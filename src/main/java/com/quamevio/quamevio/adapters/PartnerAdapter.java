/*
 * Fills a list with partner rows from row_partner. Each row shows either a logo from the resources
 * table or, for a zero entry, a message row that cannot be clicked. getCount is fixed at one, so
 * only the first entry of resources is drawn. The JSONArray passed to updateEntries is read only
 * by getItem.
 */
package com.quamevio.quamevio.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.quamevio.R;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for displaying app partners with logos
 */
public class PartnerAdapter extends BaseAdapter {
    public static final String PARTNER_CODE = "partner_code";
	private final LayoutInflater inflater;
	private final Context context;
    private JSONArray partners = new JSONArray();
    /**
     * Indexed by row position: a nonzero value is the drawable id of that row's logo, and zero
     * marks the text-only row.
     */
    private int[] resources = {R.drawable.ifit_logo,0};

    public PartnerAdapter(Context context){
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); //return current context object
        this.context = context;
    }

	@Override
	public int getCount(){
		// Fixed at one whatever the partners length, so getView is only asked for position 0,
		// which is the logo row.
		return 1;
	}

	@Override
	public JSONObject getItem(int position) {
	    try {
	        // A position outside partners makes getJSONObject throw, and the caught exception
	        // gives a null result.
	        return partners.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
	}

	@Override
	public long getItemId(int position){
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout row;
		// A recycled row is reused without inflating again. The cast requires that the root of
		// row_partner is a RelativeLayout.
		if (convertView == null) {
			row = (RelativeLayout) inflater.inflate(R.layout.row_partner, parent, false);
		}else{
			row = (RelativeLayout) convertView;
		}

		ImageView logo = (ImageView) row.findViewById(R.id.image_logo);
        TextView partner_sync_text = (TextView) row.findViewById(R.id.partner_text);
        // A logo row hides the text. The zero entry instead shows the message and drops the row's
        // clickability.
        if (resources[position] != 0){
            logo.setImageResource(resources[position]);
            partner_sync_text.setVisibility(View.GONE);
        }
	    else {
            row.setClickable(false);
            partner_sync_text.setText("Other partner apps coming soon");
            partner_sync_text.setVisibility(View.VISIBLE);
        }
        return row;
	}

    private Drawable loadImageFromAsset(String param) {
        Drawable partner_icon = null;

        // Opens the named file from the app assets and decodes it into a Drawable. If the asset
        // cannot be opened, the null default is returned.
        try {
            // get input stream
            InputStream ims = context.getAssets().open(param);
            // load image as Drawable
            partner_icon = Drawable.createFromStream(ims, null);
        }
        catch (IOException ignored) {

        }

        return partner_icon;
    }

    public void updateEntries(JSONArray partners) {
        // Replaces the array by reference and redraws; the row count does not depend on its
        // length.
        this.partners = partners;
        notifyDataSetChanged();
    }

}
