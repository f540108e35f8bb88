/*
 * Shows or hides a menu row according to the item's visibility flag. A visible item gets its icon,
 * its title and the regular face, while a hidden item collapses to zero height and GONE. Because
 * rows are recycled, the row's original height is saved the first time the row is hidden and put
 * back when a visible item later lands in it. The layout, icon and title views are found once and
 * then cached.
 */
package com.quamevio.quamevio.adapters.wrappers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.MenuItem;
import com.quamevio.quamevio.utils.FontLoader;

/**
 * Wrapper for the MenuItem Objects.
 * 
 * @see Wrapper
 */
public class MenuItemWrapper extends Wrapper<MenuItem> {

	private RelativeLayout relativeLayout;
	private ImageView image;
	private TextView title;
	private Context context;
	/**
	 * Null until the row is first hidden, then holds the layout height to restore.
	 */
	private Integer layoutHeight;

	public MenuItemWrapper(Context context, View row) {
		super(context, row);
		this.context = context;
	}

	@Override
	public void populateFrom(MenuItem object) {
		if (object.isViewVisible()) {
			if (layoutHeight != null) {
				getLayout().getLayoutParams().height = layoutHeight;
			}
			getLayout().setVisibility(View.VISIBLE);
			getImage().setImageResource(object.getDrawable());
			getTitleText().setText(object.getTitle());

			try {
				Typeface light = FontLoader.getTypeFace(context,
						"SourceSansPro-Regular");

				getTitleText().setTypeface(light);
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), e.getMessage(), e);
			}
		} else {
			getLayout().setBackgroundResource(object.getDrawable());
			if (layoutHeight == null) {
				layoutHeight = getLayout().getLayoutParams().height;
			}
			getLayout().getLayoutParams().height = 0;
			getLayout().setVisibility(View.GONE);
		}
	}

	public RelativeLayout getLayout() {
		if (relativeLayout == null) {
			relativeLayout = (RelativeLayout) row
					.findViewById(R.id.menu_layout);
		}
		return relativeLayout;
	}

	public ImageView getImage() {
		if (image == null) {
			image = (ImageView) row.findViewById(R.id.menu_icon);
		}
		return image;
	}

	public TextView getTitleText() {
		if (title == null) {
			title = (TextView) row.findViewById(R.id.menu_text);
		}
		return title;
	}
}
