/*
 * Theme picker screen with three swipeable tabs (Offline, Online, Recommanded). The pager and the
 * material tab host are kept in step by two listeners: a swipe selects the tab, and a tab tap
 * moves the pager. onCreate sets up the banner ad, the back button, the static instance pointer
 * and the Universal Image Loader singleton, then the pager and tabs, so fragments created by the
 * pager find the loader ready. Fragments can reach showProgress and hideProgress through instance
 * to toggle the shared spinner.
 */
package harry.lib.online;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.material_lib.MaterialTabHost;
import com.google.android.gms.ads.AdView;

import harry.keyboard.stylishkeyboard.R;
import harry.keyboard.stylishkeyboard.StylishStartActivity;

public class StylishListOnlineThemeActivity extends android.support.v4.app.FragmentActivity implements ViewPager.OnPageChangeListener,
		com.example.material_lib.MaterialTabListener{

    /** The view pager for displaying the tabs */
    ViewPager viewPager;
    
    /** The pager adapter for the view pager */
    TabPagerAdapter pagerAdapter;
    
    /** The activities tab host */
    MaterialTabHost tabHost;
    
    /** The Strings to be used as titles for the tabs */
    String tabTitles[] = new String[]{"Offline" ,"Online","Recommanded"};
    
	/**
	 * Assigned in onCreate and not reset in onDestroy, so it keeps pointing at the most recently
	 * created activity.
	 */
	public static StylishListOnlineThemeActivity instance;
	
	ProgressBar progressBar;

	/**
	 * Taken from the fromKbd intent extra, false when the extra is absent.
	 */
	boolean fromKeyboard;
	
	DisplayImageOptions displayOptions;
    

	/**
	 * Images are cached in memory and on disk, scaled exactly to the target view, and decoded as
	 * RGB_565, which uses 2 bytes per pixel instead of 4. WeakMemoryCache lets memory copies be
	 * reclaimed under pressure.
	 */
	private void initImageLoader() {
		 displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
		 
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.defaultDisplayImageOptions(displayOptions)
		.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
		.build();
		
		// The singleton keeps its first configuration; Universal Image Loader ignores later init
		// calls, such as from a re-created activity, and logs a warning.
		ImageLoader.getInstance().init(config);
	}
    @Override
	public void onPageSelected(int position) {
		// Swipes update the tab highlight; onTabSelected does the reverse, and tab positions match
		// page indexes because tabs are added in adapter order.
		tabHost.setSelectedNavigationItem(position);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onTabSelected(com.example.material_lib.MaterialTab tab) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		
	}

	@Override
	public void onTabReselected(com.example.material_lib.MaterialTab tab) {
		
	}

	@Override
	public void onTabUnselected(com.example.material_lib.MaterialTab tab) {
		
	}
	
	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}
   
	@Override
	public void onBackPressed() {
		// From the keyboard, back first starts StylishStartActivity with the CLEAR_TOP and
		// CLEAR_TASK flags, then still finishes this screen through super.onBackPressed.
		if(fromKeyboard){
			Intent intent = new Intent(getApplicationContext(),
					StylishStartActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		
		super.onBackPressed();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        // Standard Android on create method that gets called when the activity initalized.
		super.onCreate(savedInstanceState);
		// The screen stays on while the picker is open; onDestroy clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.slist_online_theme_activity);
		// The ad is optional: any failure building the request or loading into adView is
		// swallowed, so the rest of onCreate still runs.
		try {
			com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

			AdView mAdView = (AdView) findViewById(R.id.adView);
			mAdView.loadAd(adRequest);
			
		} catch (Exception e) {
		}
		
        
        // Initialise the Views.
        tabHost = (MaterialTabHost) this.findViewById(R.id.tabHost);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);
        
        // The on-screen back button calls onBackPressed, so it gets the same fromKbd handling as
        // the system back key.
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
        // The instance pointer and the image loader are set before the pager is built, so
        // fragments it creates can rely on both.
        instance = this;
        initImageLoader();
        fromKeyboard = getIntent().getBooleanExtra("fromKbd",false);
        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Insert all tabs from pagerAdapter data
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
           tabHost.addTab(
            		tabHost.newTab()
                            .setText(pagerAdapter.getPageTitle(i))
                            .setTabListener(this)
            );
        }
        
    }
	
	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Supplies a new fragment for each of the three positions; FragmentPagerAdapter keeps created
	 * fragments in the manager, so getItem normally runs once per position.
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {
		 
		 public TabPagerAdapter(FragmentManager fm) {
           super(fm);
       }
 
       @Override
       public android.support.v4.app.Fragment getItem(int arg0) {
           switch (arg0) {
              case 0:
                   return new OfflineThemeFragment();
               case 1:
                   return new ThemeListFragment();
               case 2:
                   return new ThemeTimezoneFragment();
 
           }
           // Any position outside 0–2 falls back to the offline list.
           return new OfflineThemeFragment();
       }
 
       @Override
       public int getCount() {
           // Must not exceed tabTitles.length, or getPageTitle(position) throws
           // ArrayIndexOutOfBoundsException.
           return 3;
       }
       
       @Override
       public CharSequence getPageTitle(int position) {
    	   // Titles are shown uppercased, so Online appears as ONLINE.
    	   return tabTitles[position].toUpperCase();
               
       }
	
	}
}
