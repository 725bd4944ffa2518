/*
 * Acts as the LoadCallback of a ThemeLoadTask started with the pack name. onUrlsLoaded builds a
 * pager whose pages load each preview URL with Picasso. The store button opens the pack's store
 * page through an ACTION_VIEW intent built from packName.
 */
package harry.lib.onlineViewPager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import harry.keyboard.stylishkeyboard.R;
import harry.lib.online.LoadCallback;
import harry.lib.online.ThemeInfo;
import harry.lib.online.ThemeLoadTask;

import java.util.ArrayList;

/**
 * Pages the preview images of one store theme (extras "themeName", "packName") with a link to its
 * store page.
 */
public class StylishOnlineViewPagerActivity extends Activity implements LoadCallback {
	ViewPager viewPager;
	String packName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sonline_view_pager);
		packName = getIntent().getStringExtra("packName");
		((TextView) findViewById(R.id.txtThemeName)).setText(getIntent().getStringExtra("themeName"));
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		findViewById(R.id.btnStore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=" + packName)));
			}
		});
		// The pager stays empty until the task delivers the preview URLs through onUrlsLoaded.
		new ThemeLoadTask(this, packName, null).execute();
	}

	/**
	 * This screen has no use for theme lists, so this callback does nothing.
	 */
	@Override
	public void onThemesLoaded(ArrayList<ThemeInfo> result) {
	}

	@Override
	public void onUrlsLoaded(final String[] urls) {
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key is its ImageView, so a view matches its key by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(StylishOnlineViewPagerActivity.this);
				// Picasso loads the image off the main thread and fills the view when it arrives.
				Picasso.with(StylishOnlineViewPagerActivity.this).load(urls[position]).into(image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the page view lets the pager drop pages that fall outside its offscreen
				// range.
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onComplete(boolean isOnline) {
		Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
	}
}
