package harry.lib.online;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.a.p;
import android.support.v4.a.s;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.d.a.b.e_2;
import com.example.material_lib.MaterialTabHost;
import com.google.android.gms.ads.AdView;

import harry.keyboard.stylishkeyboard.R;
import harry.keyboard.stylishkeyboard.StylishStartActivity;

public class StylishListOnlineThemeActivity extends android.support.v4.a.l implements ViewPager.f,
		com.example.material_lib.b{

    /** The view pager for displaying the tabs */
    ViewPager viewPager;
    
    /** The pager adapter for the view pager */
    TabPagerAdapter pagerAdapter;
    
    /** The activities tab host */
    MaterialTabHost tabHost;
    
    /** The Strings to be used as titles for the tabs */
    String tabTitles[] = new String[]{"Offline" ,"Online","Recommanded"};
    
	/**
	 * Set in onCreate, so this holds the most recently created instance.
	 */
	public static StylishListOnlineThemeActivity instance;
	
	ProgressBar progressBar;

	boolean fromKeyboard;
	
	c_2 displayOptions;
    

	/**
	 * Runs on every onCreate, before the pager adapter and its fragments are created.
	 */
	private void initImageLoader() {
		 displayOptions = new c_2.a_2()
		.b(true).a(com.d.a.b.a.f.EXACTLY)
		 
		.b(true)
		.a(true)
		.a(Bitmap.Config.RGB_565).c();
		
		e_2 config = new e_2.a_2(this)
		.a(displayOptions)
		.a(new com.d.a.a.b.a.c())
		.b();
		
		d_2.a().a(config);
	}
    @Override
	public void a(int position) {
		tabHost.setSelectedNavigationItem(position);
	}

	@Override
	public void a(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void a(com.example.material_lib.a_2 tab) {
		viewPager.setCurrentItem(tab.f());
	}

	@Override
	public void b(int position) {
		
	}

	@Override
	public void b(com.example.material_lib.a_2 tab) {
		
	}

	@Override
	public void c(com.example.material_lib.a_2 tab) {
		
	}
	
	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}
   
	@Override
	public void onBackPressed() {
		// When opened with fromKbd, the start activity is relaunched on a cleared task.
		// super.onBackPressed() still runs afterwards.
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
		// Cleared again in onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.slist_online_theme_activity);
		// Ad setup failures are swallowed so the rest of the layout still initialises.
		try {
			com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2().a();

			AdView mAdView = (AdView) findViewById(R.id.adView);
			mAdView.a(adRequest);
			
		} catch (Exception e) {
		}
		
        
        // Initialise the Views.
        tabHost = (MaterialTabHost) this.findViewById(R.id.tabHost);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);
        
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
        instance = this;
        initImageLoader();
        // Defaults to false when the extra is absent.
        fromKeyboard = getIntent().getBooleanExtra("fromKbd",false);
        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        pagerAdapter = new TabPagerAdapter(f());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Insert all tabs from pagerAdapter data
        for (int i = 0; i < pagerAdapter.b(); i++) {
           tabHost.a(
            		tabHost.a()
                            .a(pagerAdapter.c(i))
                            .a(this)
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
	
	private class TabPagerAdapter extends s {
		 
		 public TabPagerAdapter(p fm) {
           super(fm);
       }
 
       @Override
       public android.support.v4.a.k a(int arg0) {
           // Positions 0 to 2 map to offline, online and recommended. Any other position falls
           // back to offline.
           switch (arg0) {
              case 0:
              		OfflineThemeFragment fragment = new OfflineThemeFragment();
                  
                   return fragment;
               case 1:
              	OnlineThemeFragment fragmentB = new OnlineThemeFragment();
                  
                   return fragmentB;
               case 2:
              	RecommendedThemeFragment fragmentC = new RecommendedThemeFragment();
              
                   
                   return fragmentC;
 
           }
           return new OfflineThemeFragment();
       }
 
       @Override
       public int b() {
           // Must not exceed tabTitles.length, or c(position) throws
           // ArrayIndexOutOfBoundsException.
           return 3;
       }
       
       @Override
       public CharSequence c(int position) {
    	   // Titles are upper-cased in the default locale, for example "Offline" becomes
    	   // "OFFLINE".
    	   return tabTitles[position].toString().toUpperCase();
               
       }
	
	}
}
