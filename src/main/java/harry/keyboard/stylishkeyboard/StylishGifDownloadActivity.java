/*
 * Lists GIF stickers from the store that are not yet on the device and downloads them one at a
 * time. onCreate reads the local gifcategory folder and starts StickerListTask, whose listener
 * parses each "name_title_page" entry and adds a status-2 item for every name with no matching
 * ".png" file. selectSticker checks connectivity, checks that no download is running and checks
 * the item's status, then calls downloadSticker. downloadSticker runs a GifDownloadTask whose
 * callbacks hide the overlay, update the item and refresh the list. The visibility of
 * downloadingLayout is the shared state that serializes downloads and blocks the back key.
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

import harry.lib.adapter.StickerAdapter;
import harry.lib.adapter.StickerItem;
import harry.lib.task.GifDownloadTask;
import harry.lib.task.StickerListTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class StylishGifDownloadActivity extends Activity{
	
	TextView loadingText,downloadProgressText;
	ListView stickerList;
	View downloadingLayout;
	public static StylishGifDownloadActivity instance;

	/**
	 * While the download overlay is visible, back does nothing; otherwise it opens the start
	 * activity and finishes this one.
	 */
	@Override
	public void onBackPressed() {
		if(downloadingLayout.getVisibility()==View.VISIBLE)
		{}
		else
		{
		Intent it=new Intent(getApplicationContext(),StylishStartActivity.class);
		startActivity(it);
		super.onBackPressed();
		}
	}
	
	ArrayList<StickerItem> stickers=new ArrayList<StickerItem>();
	StickerAdapter stickerAdapter=null;
	
	public void selectSticker(int pos)
	{
		if (ConnectivityChecker.getInstance(getApplicationContext()).isOnline(getApplicationContext())) 
		{
			// The overlay is shown here and hidden by either callback, so while it is visible no
			// second download can start.
			if(downloadingLayout.getVisibility()==View.GONE)
			{
			StickerItem sticker=stickers.get(pos);
			// Status 2 is what the listing callback gives every sticker that is not yet
			// downloaded; any other status only shows a toast.
			if(sticker.status==2 ) {
				downloadingLayout.setVisibility(View.VISIBLE);
				sticker.downloading=true;
				stickerAdapter.notifyDataSetChanged();
				downloadSticker(pos);}
			else
			{
					Toast.makeText(getApplicationContext(), "Use Sticker from your keyboard", Toast.LENGTH_LONG).show();
			}
			}
			else
			Toast.makeText(getApplicationContext(), "Please Wait...", Toast.LENGTH_LONG).show();	
		
		}
		else
			Toast.makeText(getApplicationContext(), "Please Connect to Interner!", Toast.LENGTH_LONG).show();
		
	}
	
	public void showProgress(String p)
	{
		// Turns a value such as "40" into "40% Download" in the overlay.
		downloadProgressText.setText(p+"% "+"Download");
	}
	
	public void downloadSticker(final int pos)
	{
		final StickerItem sticker=stickers.get(pos);
	
		GifDownloadTask downloadTask=new GifDownloadTask(getApplicationContext(),sticker.name,
				new GifDownloadTask.Callback() {
					
					@Override
					public void onCompleted() {
						downloadingLayout.setVisibility(View.GONE);
						// Resets the overlay text so the next download does not start by showing
						// the last percentage.
						downloadProgressText.setText("Downloading...");
						sticker.downloading=false;
						sticker.downloaded=true;
						sticker.status=1;

						// Removal uses the position captured when the download began. Because
						// downloads never overlap and the list changes only here, that position
						// still refers to the same item.
						stickers.remove(pos);
						stickerAdapter.notifyDataSetChanged();
					}
					
					@Override
					public void onFailed() {
						downloadingLayout.setVisibility(View.GONE);
						sticker.downloading=false;
						stickerAdapter.notifyDataSetChanged();
					}
				});
			if(AppSettings.useThreadPool)
				 downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			 else
				 downloadTask.execute(); 
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//keep screen on
        setContentView(R.layout.sactivity_sticker_download);
	
        instance=this;
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
        try{
   	   AdRequest adRequest = new AdRequest.Builder().build();
		    AdView adView = (AdView)findViewById(R.id.adView);
		    adView.loadAd(adRequest);
      }catch(Exception e){}
     
   	  stickerList=(ListView)findViewById(R.id.stickerList);
   	  downloadingLayout=findViewById(R.id.flDownloading);
   	  downloadProgressText=(TextView) downloadingLayout.findViewById(R.id.tvTotalItems);
   	  loadingText=(TextView) findViewById(R.id.tvLoading);

   	  
   	  File f=new File(AppSettings.gifDataPath+"/gifcategory");
			if(!f.exists())
				f.mkdirs();
			// Listed once at creation and captured by the listener, so files added later are not
			// seen when filtering.
			final String files[]=f.list();
			
   	  stickerAdapter=new StickerAdapter(getApplicationContext(), stickers,0);
   	  stickerList.setAdapter(stickerAdapter);
   	  
   	  
   	  StickerListTask stickerThumbLoadTask=new StickerListTask(getApplicationContext(),getApplicationContext().getPackageName(),"GifThumb",new StickerListTask.Listener() {
		
		@Override
		public void onListLoaded(String[] urls) {

			if(urls.length>=1)
			{
				ArrayList<String> existingFiles=new ArrayList<String>(Arrays.asList(files));
			    
				String gifNames[]=new String[urls.length],
						   gifTitles[]=new String[urls.length],
				           gifPages[]=new String[urls.length];
				
				 int ix=0;
				
				for(String u:urls)
				 {
					 
					 // Each entry must contain at least two underscores. For "cat_Funny_page3.gif"
					 // the name is "cat", the title "Funny" and the page "page3.gif", whose
					 // extension is stripped when the item is built.
					 String gifData[]=u.split("_");
					 gifNames[ix]=gifData[0].trim();
					 gifTitles[ix]=gifData[1].trim();
					 gifPages[ix]=gifData[2].trim();
					 ix++;
				 }
				
				int i=0;
				for(String name:gifNames)
	   				{
						// A sticker counts as downloaded when the folder holds a file named after
						// it with ".png" appended.
						if(!(existingFiles.contains(name+".png")))
						stickers.add(new StickerItem(name, false, 2,gifTitles[i],gifPages[i].substring(0,gifPages[i].lastIndexOf("."))));
						i++;
	   				}
			}
		else
			Toast.makeText(getApplicationContext(), "No Stickers Available On Store!", Toast.LENGTH_LONG).show();
				
			stickerAdapter.notifyDataSetChanged();
					
			// The loading text is hidden once any sticker is listed; otherwise it reports that
			// none are available.
			if(stickers.size()>=1) loadingText.setVisibility(View.GONE);	
			else
			{
				loadingText.setText("No Gif Sticker Available!");
				loadingText.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onConnectionError() {
			// On a connection error the list is hidden and the message stays visible.
			loadingText.setVisibility(View.VISIBLE);
			loadingText.setText("Connection error...");
			stickerList.setVisibility(View.GONE);
		}
	});
	 
 	if (ConnectivityChecker.getInstance(getApplicationContext()).isOnline(getApplicationContext())) 
	{
 		if(AppSettings.useThreadPool)
			 stickerThumbLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		 else
			 stickerThumbLoadTask.execute(); 
	} 
 	else
       Toast.makeText(getApplicationContext(), "Please Connect to Interner!", Toast.LENGTH_LONG).show();


	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  	  super.onDestroy();
	}


}
