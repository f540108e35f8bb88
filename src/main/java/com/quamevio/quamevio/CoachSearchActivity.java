/*
 * Builds a five-page swipeable screen. Each page is a CoachFragment created with its index, 0 to
 * 4, and the pages are handed as an array to the pager adapter. The circle indicator is then bound
 * to the pager so its dots follow the current page.
 */
package com.quamevio.quamevio;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quamevio.quamevio.activities.RMRPlayActivity;
import com.quamevio.quamevio.adapters.TutorialScreenPagerAdapter;
import com.quamevio.quamevio.fragments.CoachFragment;
import com.viewpagerindicator.CirclePageIndicator;

public class CoachSearchActivity extends RMRPlayActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_coach_search);
		
		// The array length of 5 and the loop bound i<=4 must change together, or the loop overruns
		// the array or leaves null pages.
		Fragment[] fList = new Fragment[5];
		
		for(int i=0;i<=4;i++) {
			CoachFragment coach = new CoachFragment();
			fList[i] = coach.newInstance(this, i);
		}
		
		TutorialScreenPagerAdapter pAdapter = new TutorialScreenPagerAdapter(getSupportFragmentManager(),fList);
		
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(pAdapter);
		
		CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		// This is called after setAdapter because the indicator reads the page count from the
		// pager's adapter.
		indicator.setViewPager(pager);
	}
}
