/*
 * Welcome screen shown without the base header. It has a ViewPager of three guide images, a row of
 * dot radio buttons that follows the current page, and buttons that open login or registration.
 * initViews sets up the pager, its listener and the dots. The dot group's first child, taken from
 * the layout, serves as the template that addRadioGroupChild copies for the remaining pages.
 * Selecting a page checks the dot at the same index, so the number of dots has to equal the number
 * of pages.
 */
package com.welrito.buytime.ui.activity.begin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welrito.buytime.R;
import com.welrito.buytime.ui.activity.account.RegisterStep1Activity;
import com.welrito.buytime.ui.activity.base.BaseActivity;

@SuppressLint("InflateParams")
public class BeginnerActivity extends BaseActivity {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private BitmapFactory.Options mOptions;

	private ViewPager mGuidePager;

	/**
	 * Both the pager's page count and the number of dots come from the length of this array.
	 */
	private int[] mGuideResIds = new int[] { R.drawable.beginner_guide1,R.drawable.beginner_guide2,R.drawable.beginner_guide3, };
	
	private RadioGroup radioGroupBanner = null;
	private int radioGroupSelectID = R.id.radioButton0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_beginner);
		mContext = this;
		hideBaseHeader();
		initViews();
	}

	private void initViews() {
		mInflater = LayoutInflater.from(this);

		mOptions = new BitmapFactory.Options();
		mOptions.inDensity = getResources().getDisplayMetrics().densityDpi;
		mOptions.inPurgeable = true;
		mOptions.inInputShareable = true;
		mOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		mGuidePager = (ViewPager) findViewById(R.id.viewpager_beginner_guide_guidePager);
		mGuidePager.setAdapter(mGuideAdapter);
		mGuidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Dot index equals page index, which holds because addRadioGroupChild makes one
				// dot per guide image.
				radioGroupSelectID = radioGroupBanner.getChildAt(position).getId();
				radioGroupBanner.check(radioGroupSelectID);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		findViewById(R.id.buttonLogin).setOnClickListener(myOnClickListener);
		findViewById(R.id.buttonRegister).setOnClickListener(myOnClickListener);
		
		radioGroupBanner = (RadioGroup) findViewById(R.id.radioGroupBanner);
		// This value is overwritten below, once the dots are built, with the id of the first dot.
		radioGroupSelectID = radioGroupBanner.getCheckedRadioButtonId();
		addRadioGroupChild(mGuideResIds.length);
		radioGroupSelectID = radioGroupBanner.getChildAt(0).getId();
		radioGroupBanner.check(radioGroupSelectID);
	}
	
	/**
	 * Keeps child 0 as the template and removes the rest from the end backwards, so the remaining
	 * indexes stay valid. It then adds intCount - 1 copies. Example: intCount 3 keeps the template
	 * and adds two dots, giving three. With 0 or 1, only the template remains.
	 */
	private void addRadioGroupChild(int intCount) {
		radioGroupBanner.clearCheck();
		for (int i = radioGroupBanner.getChildCount() - 1; i > 0; i--) {
			radioGroupBanner.removeViewAt(i);
		}
		for (int i = 1; i < intCount; i++) {
			RadioButton rb = new RadioButton(mContext);
			rb.setButtonDrawable(android.R.color.transparent);
			rb.setBackgroundResource(R.drawable.selector_banner_point);
    		// Each new dot shares the template's layout params, so all dots get the same size and
    		// margins.
    		rb.setLayoutParams(radioGroupBanner.getChildAt(0).getLayoutParams());
    		rb.setPadding(10, 10, 10, 10);
    		rb.setTag(i);
    		rb.setGravity(Gravity.CENTER);
    		radioGroupBanner.addView(rb);
		}
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonRegister:
				Intent registerIntent = new Intent(mContext,RegisterStep1Activity.class);
				// CLEAR_TOP reuses an existing instance of the target screen in the task and
				// finishes the activities above it.
				registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(registerIntent);
				break;
			case R.id.buttonLogin:
				Intent loginIntent = new Intent(mContext,LoginActivity.class);
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loginIntent);
				break;
			default:
				break;
			}
		}
	};

	private PagerAdapter mGuideAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return mGuideResIds.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the page view itself as the key, so a page matches its key
			// only when they are the same object.
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh page view is inflated each time a page is created. destroyItem removes it
			// from the container when the pager drops it.
			View view = mInflater.inflate(R.layout.activity_beginner_guide_page, null);
			ImageView imageViewShow = (ImageView)view.findViewById(R.id.imageViewShow);
			imageViewShow.setImageResource(mGuideResIds[position]);
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView((View) obj);
		}

	};

	@Override
	protected String getTAG() {
		return super.getTAG();
	}

}
