/*
 * Lists store stickers that are not yet stored locally and downloads one when asked. onCreate
 * loads ads, makes sure AppSettings.basePath/category exists and lists its files. When online, it
 * runs StickerListTask, whose listener fills the list behind the adapter. downloadSticker uses the
 * overlay's visibility as a busy flag and hands rows with status 2 to startDownload, whose
 * callbacks hide the overlay again. A finished sticker leaves the list, and Back is ignored while
 * the overlay shows.
 */
package harry.keyboard.stylishkeyboard;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import harry.lib.adapter.StickerCategoryAdapter;
import harry.lib.adapter.StickerItem;
import harry.lib.task.StickerDownloadTask;
import harry.lib.task.StickerListTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class StylishStickerDownloadActivity extends Activity {
	/**
	 * Set in onCreate. onDestroy does not reset it, so it keeps pointing at the last created
	 * instance.
	 */
	public static StylishStickerDownloadActivity currentInstance;
	ListView stickerListView;
	View downloadingLayout;
	TextView downloadProgressText,loadingText;
	/**
	 * Backs stickerAdapter. After items are added or removed, notifyDataSetChanged must be called
	 * so the ListView matches the list.
	 */
	ArrayList<StickerItem> stickers = new ArrayList<StickerItem>();
	StickerCategoryAdapter stickerAdapter = null;

	/**
	 * Appends the suffix to the given text, so "42" shows as "42% Download".
	 */
	public void updateProgress(String progress) {
		downloadProgressText.setText(progress+"% Download");
	}

	public void downloadSticker(final int position) {
		ConnectivityChecker connectivityCheck = ConnectivityChecker.getInstance(getApplicationContext());
		if (connectivityCheck.isOnline(getApplicationContext())) {
			// Only GONE counts as idle. A tap while a download runs gets the wait message and
			// never starts a second task.
			if(downloadingLayout.getVisibility()==View.GONE){
				final StickerItem item = stickers.get(position);
				// onListLoaded gives new rows status 2, and onDownloadComplete sets it to 1. So
				// only rows not yet downloaded start a task.
				if (item.status == 2) {
					downloadingLayout.setVisibility(View.VISIBLE);
					item.downloading = true;
					stickerAdapter.notifyDataSetChanged();
					startDownload(position);
				}else{
					Toast.makeText(this.getApplicationContext(), "Use Sticker from your keyboard", Toast.LENGTH_LONG).show();
				}
			}
			else{
				Toast.makeText(this.getApplicationContext(), "Please Wait...", Toast.LENGTH_LONG).show();	
			}
		} else {
			Toast.makeText(this.getApplicationContext(), "Please Connect to Interner!", Toast.LENGTH_LONG).show();		
		}		
	}
	/**
	 * The caller must already have shown the overlay. Either callback hides it again.
	 */
	public void startDownload(final int position){
		final StickerItem item = stickers.get(position);
		StickerDownloadTask downloadTask = new StickerDownloadTask(getApplicationContext(), item.name, new StickerDownloadTask.Listener() {
			@Override
			public void onDownloadComplete() {
				downloadingLayout.setVisibility(View.GONE);
				// Resets the overlay text so the next download does not open on the old
				// percentage.
				downloadProgressText.setText("Downloading...");
				item.downloading = false;
				item.downloaded = true;
				item.status = 1;
				// Removes the row by the index it had when the download began.
				stickers.remove(position);
				stickerAdapter.notifyDataSetChanged();
			}
			@Override
			public void onDownloadFailed() {
				downloadingLayout.setVisibility(View.GONE);
				item.downloading = false;
				stickerAdapter.notifyDataSetChanged();
			}
		});
		// The flag picks between AsyncTask's parallel thread pool and its default executor.
		if (AppSettings.useThreadPool) {
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			downloadTask.execute();
		}
	}
	private InterstitialAd interstitialAd;
	@Override
	public void onBackPressed() {
		// The press is ignored while the overlay is visible. Otherwise it opens
		// StylishStartActivity, shows the interstitial only if it has loaded, and then lets the
		// default handling finish this activity.
		if(downloadingLayout.getVisibility()!=View.VISIBLE){
			startActivity(new Intent(getApplicationContext(),StylishStartActivity.class));
				try{
					if(interstitialAd.isLoaded()){
						interstitialAd.show();
					}
				}catch(Exception e){

				}
			super.onBackPressed();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this activity is open; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.sactivity_sticker_download);
		currentInstance = this;
		findViewById(R.id.btnBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View p1) {
						onBackPressed();
					}
				});
		// Ad errors are caught here and in the next block, so a missing view or a failed ad setup
		// does not stop onCreate.
		try {
			AdRequest adRequest = new AdRequest.Builder().build();
			// Look up the AdView as a resource and load a request.
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(adRequest);
		} catch (Exception e) {
		}
		try{
			this.interstitialAd = new InterstitialAd(this);
			this.interstitialAd.setAdUnitId(getString(R.string.myphoto_full));
			AdRequest adRequest = new AdRequest.Builder().build();
			this.interstitialAd.loadAd(adRequest);
		}catch(Exception e){

		}
		stickerListView = (ListView) findViewById(R.id.stickerList);
		downloadingLayout = findViewById(R.id.flDownloading);
		downloadProgressText = (TextView) downloadingLayout.findViewById(R.id.tvTotalItems);
		loadingText = (TextView) findViewById(R.id.tvLoading);
		File customStickerDir = new File(AppSettings.basePath+"/category");
		if(!customStickerDir.exists()){
			customStickerDir.mkdirs();
		}
		final String[] existingFiles = customStickerDir.list();
		stickerAdapter = new StickerCategoryAdapter(getApplicationContext(), stickers, 0);
		stickerListView.setAdapter(stickerAdapter);
		StickerListTask stickerThumbTask = new StickerListTask(getApplicationContext(),getApplicationContext().getPackageName(),"StickerThumb",

				new StickerListTask.Listener() {
					@Override
					public void onConnectionError() {
						loadingText.setVisibility(View.VISIBLE);
						loadingText.setText("Connection error...");
						stickerListView.setVisibility(View.GONE);
					}
					@Override
					public void onListLoaded(String[] storeStickers) {
						// Each entry is split on underscores. "cats_Funny Cats_cats12.png" gives
						// the name "cats", the title "Funny Cats" and the page field "cats12.png",
						// which is cut to "cats12" at its final dot. An entry with fewer than two
						// underscores, or a page field with no dot, throws.
						if(storeStickers.length>=1){
							ArrayList<String> existingList = new ArrayList<String>(Arrays.asList(existingFiles));   
							String stickerNames[] = new String[storeStickers.length];
							String stickerTitle[] = new String[storeStickers.length];
							String stickerPages[] = new String[storeStickers.length];
							int index=0;
							for(String sticker:storeStickers){
								String stickerData[] = sticker.split("_");
								stickerNames[index] = stickerData[0].trim();
								stickerTitle[index] = stickerData[1].trim();
								stickerPages[index] = stickerData[2].trim();
								index++;
							}
							int posIndex=0;
							for(String sticker:stickerNames){
								// A sticker counts as present when the category folder holds
								// name.png. Only absent stickers get rows.
								if(!existingList.contains(sticker+".png")){
									stickers.add(new StickerItem(sticker,false,2,stickerTitle[posIndex],
											stickerPages[posIndex].substring(0, stickerPages[posIndex].lastIndexOf("."))));
								}
								posIndex++;
							}
						}else
						{
							Toast.makeText(
									StylishStickerDownloadActivity.this.getApplicationContext(),
									"No Stickers Available On Store!",
									Toast.LENGTH_LONG).show();
						}
						stickerAdapter.notifyDataSetChanged();
						// The loading text is hidden only when at least one row exists; with none,
						// a message replaces it.
						if(stickers.size()>=1){
							loadingText.setVisibility(View.GONE);
						}else{
							loadingText.setText("No Sticker Available!");
							loadingText.setVisibility(View.VISIBLE);
						}
					}
				});
		ConnectivityChecker connectivityCheck = ConnectivityChecker
				.getInstance(getApplicationContext());
		if (connectivityCheck.isOnline(getApplicationContext())) {
			if (AppSettings.useThreadPool) {
				stickerThumbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				stickerThumbTask.execute();
			}
		} else {
			Toast.makeText(
					StylishStickerDownloadActivity.this.getApplicationContext(),
					"Please Connect to Interner!", Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
}
