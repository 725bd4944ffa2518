/*
 * Hosts three font tabs (Free, System, Online) in a ViewPager kept in step with a MaterialTabHost,
 * along with banner and interstitial ads, a settings popup and downloads of online fonts. onCreate
 * rebuilds the static fontList from the files already in the font folder. After a two-second delay
 * it creates the shared fontAdapter and, when online, starts a ThemeLoadTask whose onUrlsLoaded
 * callback appends each font not yet on disk as a "name:online" entry. downloadFont turns a list
 * position into an index into onlineFonts and streams that file into the font folder on an
 * AsyncTask. On success it moves the entry from the online part of fontList into the local part.
 * The static fields instance, fontList, onlineFonts, fontCount and fontAdapter form the state
 * shared with the font fragments and the adapter.
 */
package harry.keyboard.stylishkeyboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.example.material_lib.MaterialTabHost;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import harry.lib.online.ThemeInfo;
import harry.lib.online.ThemeLoadTask;
import harry.lib.progress.DonutProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class StylishFontSetActivity extends android.support.v4.app.FragmentActivity implements ViewPager.OnPageChangeListener, com.example.material_lib.MaterialTabListener,harry.lib.online.LoadCallback{
	
	/**
	 * Set in onCreate, so it points at the most recently created instance of this activity.
	 */
	public static StylishFontSetActivity instance;
	private InterstitialAd interstitialAd;
	/**
	 * fontList holds downloaded file names first and online "name:online" entries after them;
	 * onlineFonts holds the full file names of those online entries in the same order, so the i-th
	 * online entry in fontList matches onlineFonts index i.
	 */
	public static ArrayList<String> fontList=null,onlineFonts;

	MaterialTabHost tabHost;
    ViewPager viewPager;
    FontPagerAdapter pagerAdapter;
	SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	ImageButton backButton,keyboardSettingButton;
	/**
	 * Size of the local part of fontList plus one, set in loadFontFiles and raised on each
	 * successful download; downloadFont subtracts it from a list position to find the onlineFonts
	 * index.
	 */
	public static int fontCount=0;

	String tabTitles[]=new String[]{"Free","System","Online"};
	boolean openedFromStart=false;

	
	public static harry.lib.adapter.FontAdapter fontAdapter;
	public int freeFontCount=0,systemFontCount=0;
	
	/**
	 * Must run after prefsEditor is assigned and fontList is recreated, which is the order
	 * onCreate uses; it also creates the font folder that later downloads write into.
	 */
	private void loadFontFiles()
	{

		File f=new File(AppSettings.appDataPath+"/fontFiles");
    	if(!f.exists())
    		f.mkdirs();
    	String files[]=harry.lib.fragment.font.SystemFontFragment.downloadedFonts(f);
    
		// Resets the saved selection when it points past every built-in style and system font and
		// nothing has been downloaded; with 10 styles and 5 system fonts the highest valid index
		// is 10-1+5 = 14, so a saved 15 becomes 0 and is committed.
		if(AppSettings.selectedFont>AppSettings.fontStyles.size()-1+harry.lib.fragment.font.SystemFontFragment.loadSystemFonts().size() && files.length<=0) 
		{
			AppSettings.selectedFont=0;
			prefsEditor.putInt("CurrFontStyle", AppSettings.selectedFont);prefsEditor.commit();
		}
		
    	for(String file:files)
    		fontList.add(file);
    	
    	// Example: three downloaded files give fontCount 4.
    	fontCount=fontList.size()+1;
	}

	@Override
	public void onPageSelected(int id)
	{
		// Swipes update the highlighted tab here, and onTabSelected does the reverse, so the two
		// widgets stay in step in both directions.
		tabHost.setSelectedNavigationItem(id);
	}

	/**
	 * Compares canonical paths, so names containing ".." or symlinks that resolve outside the
	 * folder fail. The separator is appended so that a sibling such as "fontFiles2" does not pass
	 * a bare prefix test against "fontFiles".
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base + File.separator);
	}

	@Override
	public void onPageScrolled(int index, float ratio, int offset) {
		
	}
	
	PopupWindow popupWindow;
	String[] menuItems={"Setting","Tell Your Friend","Rate Us","Follow On Facebook"};
	
	/**
	 * Builds a popup from spop_window in which each row starts an activity or an intent and then
	 * dismisses the popup; the context argument is used only to get the package name for the
	 * rating link.
	 */
	@SuppressLint("NewApi")
	public void showSettingsPopup(final Context context, ImageButton btn){
		
		popupWindow =  new PopupWindow(StylishFontSetActivity.this);
		// A background drawable lets the outside-touch and focus settings applied below dismiss
		// the popup on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		View layout = getLayoutInflater().inflate(R.layout.spop_window, null);
		popupWindow.setContentView(layout);
		
		LinearLayout llsettings=(LinearLayout) layout.findViewById(R.id.llSetting);
		LinearLayout llTell=(LinearLayout) layout.findViewById(R.id.lltellurfrd);
		LinearLayout llRate=(LinearLayout) layout.findViewById(R.id.llrateus);
		LinearLayout llfacebook=(LinearLayout) layout.findViewById(R.id.ll_followonfb);
		LinearLayout llprivacy=(LinearLayout) layout.findViewById(R.id.ll_privacy);
		
		llprivacy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(StylishFontSetActivity.this,StylishPrivacyPolicyActivity.class);
				startActivity(it);
				popupWindow.dismiss();
			}
		});
		llsettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(StylishFontSetActivity.this,StylishKeypadSettingActivity.class);
				it.putExtra("backflg", false);
				startActivity(it);
				popupWindow.dismiss();	
			}
		});
		
		llTell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If the share chooser cannot be started, the exception is swallowed and the popup
				// is still dismissed.
				try { 
					   Intent sendIntent = new Intent(Intent.ACTION_SEND);
					   sendIntent.setType("text/plain");
					   String subject=getResources().getString(R.string.app_name);
					   // The share text is the share_message string with this app's package name
					   // appended directly after it.
					   String body =  getResources().getString(R.string.share_message)+getPackageName();
					   sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					   sendIntent.putExtra(Intent.EXTRA_TEXT, body);                               
					   startActivity(Intent.createChooser(sendIntent, "Choose one"));
					}
					catch(Exception e) { }
				popupWindow.dismiss();
			}
		});
		
		llRate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Uri uri = Uri.parse("http://play.google.com/store/apps/details?id="+context.getPackageName());
		        Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
		        try {
		            startActivity(rateIntent);
		        } catch (ActivityNotFoundException e) {
		            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+ context.getPackageName())));
		        }
		        popupWindow.dismiss();
			}
		});
		
		llfacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(Intent.ACTION_VIEW,Uri.parse(AppSettings.facebookPageUrl));
				startActivity(intent);
				popupWindow.dismiss();
				
			}
		});
		
		
		// Being focusable lets the popup take the back key; it is anchored under the given button,
		// 20 pixels down.
		popupWindow.setFocusable(true);		
		popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		popupWindow.setOutsideTouchable(true);		
		popupWindow.showAsDropDown(btn, 0, 20);
		
	}

	@Override
	public void onTabSelected(com.example.material_lib.MaterialTab tab) {
		viewPager.setCurrentItem(tab.getPosition());
		
	}

	@Override
	public void onPageScrollStateChanged(int index) {
		
	}

	@Override
	public void onTabReselected(com.example.material_lib.MaterialTab tab) {
		
	}

	@Override
	public void onTabUnselected(com.example.material_lib.MaterialTab tab) {
		
	}

	@Override
	public void onUrlsLoaded(String[] fileUrls) {
		onlineFonts=new ArrayList<String>();
		String l="";
		for(String url:fileUrls) 
		{
			l=AppSettings.appDataPath+"/fontFiles/"+url;
			
			File f=new File(l);
	    	if(!(f.exists()))
	    	{
	    		fontList.add(url.substring(0,url.lastIndexOf("."))+":online");
	    		onlineFonts.add(url);
	    	}
		}
		
			fontAdapter.notifyDataSetChanged();
	}

	@Override
	public void onComplete(boolean success) {
		Toast.makeText(getApplicationContext(), "Please Connect to internet for more fonts", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onThemesLoaded(ArrayList<ThemeInfo> themes) {
		
	}

	 /**
	  * pos is a position in fontList that points into the online part; the task receives
	  * pos+1-fontCount, so with fontCount 4 (three local files) position 3 maps to onlineFonts
	  * index 0.
	  */
	 public void downloadFont(int pos) 
	 {    
		 try{
			 AsyncTask<Integer, Integer, Boolean> downloadTask = new AsyncTask<Integer, Integer, Boolean>() 
			 	{
					 Dialog progressDialog=null;
					 DonutProgress progressView=null;
					 // Remembered in doInBackground so that handleResult moves the same entry that
					 // was downloaded.
					 int fileIndex = 0;

			            @Override
			            protected void onPreExecute() {
			            	try{                
			                    // A full-screen, non-cancelable dialog blocks the screen until
			                    // handleResult dismisses it. A failure to build it leaves
			                    // progressView null, so progress updates are skipped.
			                    progressDialog=new Dialog(StylishFontSetActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			                    progressDialog.setCancelable(false);
			                    View v=getLayoutInflater().inflate(R.layout.sdict_loading_dialog, null);
			                    progressView=(DonutProgress)v.findViewById(R.id.donut_prog);
			                    progressDialog.setContentView(v);
			                    progressDialog.show();
			                    }catch (Exception e) { }
			            	super.onPreExecute();
			        }
	
			 @Override
		        protected Boolean doInBackground(Integer... params) {
		        	return downloadFile(params);
		        }
			 
			 protected void updateProgress(Integer... progress)
			 {
				 if(progressView!=null)
		        	{
		        		progressView.setProgress(progress[0]);
		        	}
		              
		              super.onProgressUpdate(progress);
			 } 
			 
			 @Override
		        protected void onProgressUpdate(Integer... progress)
		        {
		        	updateProgress(progress);
		        }
		        
			 // Returns true only when the whole response body was written to the target file;
			 // every early exit returns false, and the finally block closes the streams and
			 // connection on all paths.
			 protected Boolean downloadFile(Integer... params) {
		            InputStream is = null;OutputStream os = null;
		            HttpURLConnection connection = null;
		            File target = null; boolean complete = false;
		            fileIndex=params[0];
		            try {
		                File fontDir = new File(AppSettings.appDataPath + "/fontFiles");
		                target = new File(fontDir, onlineFonts.get(fileIndex));
		                // Entries whose name resolves outside the font folder are rejected before
		                // any network request is made.
		                if (!isInsideFolder(fontDir, target)) {return false; }
		                URL url = new URL("https://apps.fontstore.example/admin/apps/"+ AppConstants.packageName + "/"+ AppConstants.fontsFolder + "/" + onlineFonts.get(fileIndex));
		                connection = (HttpURLConnection) url.openConnection();
		                // Asking for identity encoding keeps the reported content length equal to
		                // the bytes actually read, which the percentage below depends on.
		                connection.setRequestProperty("Accept-Encoding", "identity");
		                connection.connect();

		                // A non-200 response returns before the output file is opened, so os stays
		                // null and the finally block deletes nothing.
		                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {return false; }

		                int fileLength = connection.getContentLength();
		                is = connection.getInputStream();
		                os = new FileOutputStream(target, false);
		                byte buffer[] = new byte[4096];
		                int count;
		                long total = 0;
		                
		                while ((count = is.read(buffer)) != -1) {
		                    // On cancellation it returns with complete still false, so the finally
		                    // block deletes the partial file.
		                    if (isCancelled()) {Log.i("DownloadTask", "Cancelled");is.close();return false; }
		                    
		                    total += count;
		                    // The percentage is computed as a long, so total*100 cannot overflow
		                    // an int; 50,000 of 200,000 bytes gives 25. It is skipped when the
		                    // server reports no length (-1).
		                    if (fileLength > 0)  publishProgress((int) (total * 100 / fileLength));
		                    os.write(buffer, 0, count);
		                    
		                }
		                // Set only after the whole stream has been written; a failing close in the
		                // finally block flips it back to false.
		                complete = true;
		                return true;
		            } catch (MalformedURLException e) {
		                e.printStackTrace(); return false;
		            } catch (IOException e) {
		                e.printStackTrace();
		                return false;
		            } finally {
		                try {
		                    if (os != null) os.close();
		                    if (is != null) is.close();
		                } catch (IOException e) {complete = false; }
		                if (connection != null) connection.disconnect();
		                // a part of a font would be listed as a local font and never downloaded again
		                if (!complete && os != null) {target.delete(); return false; }
		            }
		         
		        }
			 
			 // On success it inserts the file name at fontCount-1, directly after the last local
			 // entry (index 3 when fontCount is 4). It then removes the matching ":online" entry
			 // and the onlineFonts element and raises fontCount, so later positions keep mapping
			 // to the right online index.
			 protected void handleResult(Boolean result)
			 {
				 try {
		                if (progressDialog != null && progressDialog.isShowing())  progressDialog.dismiss();
		            } catch (Exception e) { }
				 
		            if(result)
		            {
		                fontList.add(fontCount-1,onlineFonts.get(fileIndex));
		                fontList.remove(onlineFonts.get(fileIndex).substring(0,onlineFonts.get(fileIndex).lastIndexOf("."))+":online");
		                onlineFonts.remove(fileIndex);
		                fontCount++;
		                fontAdapter.notifyDataSetChanged();
		            }
		            super.onPostExecute(result);		 
			 }
		        
		        @Override
		        protected void onPostExecute(Boolean result) 
		        {
		        	handleResult(result);
		        }

		    };
		        
	        // online entries are listed after the local fonts
	        if (ConnectivityChecker.getInstance(getApplicationContext()).isOnline(getApplicationContext())) 
	        {  
	        	// The flag chooses between the parallel thread-pool executor and the default
	        	// execute.
	        	if(AppSettings.useThreadPool)
					 downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,pos+1-fontCount);
					 else  downloadTask.execute(pos+1-fontCount); 	
	        }else 
	        	Toast.makeText(getApplicationContext(), "Please Connect to internet!", Toast.LENGTH_LONG).show();

		 }catch(Exception e){ }
		
	}

	@Override
	   	public void onBackPressed() {
		// When the "fontflg" extra was true, the start activity is relaunched as a fresh task that
		// replaces the existing one.
		if(openedFromStart)
			{
		 			Intent it=new Intent(getApplicationContext(),StylishStartActivity.class);
		 			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		 			startActivity(it);
         	}
			try {
			// The interstitial loaded in onCreate is shown only if it finished loading; errors are
			// ignored.
			if (interstitialAd.isLoaded())  interstitialAd.show();
				} catch (Exception e) {}
		 	setResult(RESULT_OK);
	        super.onBackPressed();
	   	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The keep-screen-on flag set here is cleared in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//keep screen on
        setContentView(R.layout.sactivity_font_set);
	
	   	try{
			   AdRequest adRequest = new AdRequest.Builder().build();
			   AdView adView = (AdView)findViewById(R.id.adView);
			   adView.loadAd(adRequest);
			   }catch(Exception e){}
	   	
		 try{
			 interstitialAd = new InterstitialAd(this);
			  interstitialAd.setAdUnitId(getString(R.string.myphoto_full));
	   		      AdRequest interstitialRequest = new AdRequest.Builder().build();
				    interstitialAd.loadAd(interstitialRequest);
			  }catch(Exception e){} 
		 
		prefs = getSharedPreferences(AppSettings.prefsName, MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		instance=this;
		// Missing extras throw inside the try, leaving openedFromStart false.
		try{openedFromStart=getIntent().getExtras().getBoolean("fontflg");}catch(Exception e){}
		// A new list on every creation, so loadFontFiles and the later callbacks start from an
		// empty list rather than from a previous instance's entries.
		fontList=new ArrayList<String>();	
		
		tabHost= (MaterialTabHost)findViewById(R.id.tabHost);
        viewPager= (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter =new FontPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
       
        // One tab per pager page, titled from getPageTitle and wired to this activity as listener.
        for (int i = 0; i < pagerAdapter.getCount(); i++) 
        {
            tabHost.addTab(
                    tabHost.newTab()
                            .setText(pagerAdapter.getPageTitle(i))
                            .setTabListener(this));
        }
        
	   	loadFontFiles();

	   	Handler handler=new Handler();
	   	// Until this runs, the static fontAdapter still holds its previous value, which is null on
	   	// first launch. The ThemeLoadTask starts only after the adapter exists, which onUrlsLoaded
	   	// relies on.
	   	handler.postDelayed(new Runnable() {
				@Override
				public void run() {
							
		    		// The adapter wraps the same fontList object, so entries added later appear
		    		// after notifyDataSetChanged.
		    		fontAdapter=new harry.lib.adapter.FontAdapter(getApplicationContext(),fontList,"online");
		    		
		    		 if (ConnectivityChecker.getInstance(getApplicationContext()).isOnline( getApplicationContext())) 
		    			 new ThemeLoadTask(StylishFontSetActivity.this, AppConstants.packageName, AppConstants.fontsFolder).execute();
	   	}}, 2000);
	   	
	   	backButton=(ImageButton) findViewById(R.id.BackButton);
	   	keyboardSettingButton=(ImageButton) findViewById(R.id.btnkeyboardSetting);

	   	backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	   	
	   	
	   	keyboardSettingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSettingsPopup(getApplicationContext(),keyboardSettingButton);
			}
		});

	}

	 @Override
	 protected void onDestroy() {
	 	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  	  super.onDestroy();
	 }
	 
    /**
     * Exactly three pages in the order of tabTitles; an out-of-range index falls back to the Free
     * page. getPageTitle indexes tabTitles directly, so getCount must not exceed that array's
     * length.
     */
    private class FontPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
 
        public FontPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }
 
        @Override
        public android.support.v4.app.Fragment getItem(int i) {
        	android.support.v4.app.Fragment fragment;
            switch (i) {
                case 0: fragment = new harry.lib.fragment.font.FreeFontFragment();
                        break;
                        
                case 1: fragment = new harry.lib.fragment.font.SystemFontFragment();
                		break;
                		
                case 2:  fragment = new harry.lib.fragment.font.OnlineFontFragment();
                	break;
            
                default:  fragment = new harry.lib.fragment.font.FreeFontFragment();
                	break;
        
            }
            return fragment;
        }
 
        @Override
        public int getCount() {
            return 3;
        }
 
        @Override
        public CharSequence getPageTitle(int i) {
            return tabTitles[i].toUpperCase();
        }
    }

}
