/*
 * Backs a list of categories with rows that show an icon and a title. The first nine positions
 * take their icon from a fixed table of bundled drawables, in table order. Later positions load
 * the category's own image through Picasso. A recycled row view is reused instead of being
 * inflated again. updateEntries swaps in a new list and asks the list view to redraw.
 */
package com.quamevio.quamevio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.RMRCategory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
	/**
	 * Indexed by row position, not by category, so position 0 gets the first drawable whatever
	 * category sits there.
	 */
	private static final int[] icon_list = { R.drawable.icon_category_guitar, 
											R.drawable.icon_category_suggested, 
											R.drawable.icon_category_latest, 
											R.drawable.icon_category_syncsteps,
											R.drawable.icon_category_walkers,
											R.drawable.icon_category_group,
											R.drawable.icon_category_5k,
											R.drawable.icon_category_angry,
											R.drawable.icon_category_zen};
	
	private ArrayList<RMRCategory> categories = new ArrayList<RMRCategory>();
	private final Context context;
	private final LayoutInflater inflater;

	public CategoryAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public RMRCategory getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		LinearLayout layout;
		if (convertView == null) {
			layout = (LinearLayout) inflater.inflate(R.layout.row_category,
					parent, false);
		} else {
			layout = (LinearLayout) convertView;
		}
		RMRCategory category = getItem(position);
		ImageView icon = (ImageView) layout.findViewById(R.id.category_icon);
		// Position 8 still reads the table, while position 9 and beyond fall through to the
		// category's image.
		if (position < icon_list.length) {
			icon.setImageResource(icon_list[position]);
		} else {
			// An empty image string skips the load entirely and clears the icon view.
			if (!category.getImage().isEmpty()) {
				Picasso.with(context).load(category.getImage()).into(icon);
			} else {
				// Cancelling first stops a load started for this recycled view's earlier row from
				// filling the icon after it has been cleared.
				Picasso.with(context).cancelRequest(icon);
				icon.setImageDrawable(null);
			}
		}

		TextView title = (TextView) layout.findViewById(R.id.category_text);
		title.setText(category.getText());



		return layout;
	}

	public void updateEntries(ArrayList<RMRCategory> entries) {
		// Keeps the caller's list object itself, so later edits to that list show on the next
		// redraw.
		this.categories = entries;
		notifyDataSetChanged();
	}
}
