/*
 * Shows a ten-page swipeable tutorial of images in a ViewPager with one indicator dot per page,
 * each dot tagged with its page index. Scroll callbacks keep currentPage and the active dot in
 * step with the pager. The last page swaps the skip controls for a "got it" control. scrollPage
 * moves forward one page, and onClickBtnDone closes the tutorial and starts MainActivity as a
 * fresh task.
 */
package sg.gov.jalranix.RescuerApp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.BaseActivity;

public class TutorialCoachMarks extends BaseActivity {

	private PagerAdapter pagerAdapter;
	private int[] pageDrawables;
	private ViewPager viewPager;
	private int currentPage;
	private LinearLayout dotsContainer;
	private TextView dismissText;
	private ImageView skipArrow;
	private TextView gotItText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewpager_main);
		if (pagerAdapter == null) {
			// The pages appear in this order, and the array length sets how many dots are made.
			pageDrawables = new int[] { 
					R.drawable.page1,
					R.drawable.page2,
					R.drawable.page3,
					R.drawable.page4,
					R.drawable.page5,
					R.drawable.page6,
					R.drawable.page7,
					R.drawable.page8,
					R.drawable.page9,
					R.drawable.page10,};
			pagerAdapter = new CoachmarkPagerAdapter(TutorialCoachMarks.this,
					pageDrawables);
		}

		dismissText = findViewById(R.id.tv_dismiss_tutorial);
		gotItText = findViewById(R.id.tv_got_it);
		skipArrow = findViewById(R.id.iv_skip_arrow);
		dotsContainer = findViewById(R.id.ll_dots);

		viewPager = findViewById(R.id.vp_coachmark);
		viewPager.setAdapter(pagerAdapter);

		createDots();

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// While dragging, position is the leftmost visible page, so the active dot and
				// currentPage change only once the next page fully takes over.
				currentPage = position;

				// set the indicator dot to not selected
				for (int index = 0; index < pagerAdapter.getCount(); index++) {
					if (index != position) {
						setDotActive(dotsContainer
								.findViewWithTag(index), false);
					}
				}

				// set the seleced dot on
				setDotActive(
						dotsContainer.findViewWithTag(position),
						true);
			}

			@Override
			public void onPageSelected(int position) {
				// Index 9 is the last of the ten pages.
				if (position == 9) {
					skipArrow.setVisibility(View.GONE);
					dismissText.setVisibility(View.GONE);
					gotItText.setVisibility(View.VISIBLE);
				} else if (position >= 0) {
					skipArrow.setVisibility(View.VISIBLE);
					dismissText.setVisibility(View.VISIBLE);
					gotItText.setVisibility(View.GONE);
				}

			}
		});
	}

	/**
	 * Expects each dot's background to be a GradientDrawable.
	 */
	private void setDotActive(ImageButton button, boolean active) {
		if (active) {
			((GradientDrawable) button.getBackground()).setColor(Color.BLACK);
		} else {
			((GradientDrawable) button.getBackground()).setColor(Color.GRAY);
		}
	}

	public void createDots() {
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			ImageButton dot = (ImageButton) getLayoutInflater().inflate(
					R.layout.indicator_dots, dotsContainer, false);
			// The tag is the boxed page index, which findViewWithTag matches by equality.
			dot.setTag(i);
			dotsContainer.addView(dot);

			setDotActive(dot, i == 0);
		}
	}

	public void scrollPage(View view) {
		// ViewPager clamps the target, so on the last page this does nothing.
		viewPager.setCurrentItem(currentPage + 1, true);

	}
	public void onClickBtnDone(View view) {
		finish();
		Intent intent = new Intent(TutorialCoachMarks.this, MainActivity.class);
		// CLEAR_TASK with NEW_TASK makes MainActivity the root of a new task, so Back cannot
		// return to the tutorial.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
