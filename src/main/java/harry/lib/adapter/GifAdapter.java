/*
 * Fills a grid with animated GIFs read from AppSettings.gifRootDir +
 * "/gifData/<gifFolderName>/<name>.gif" and loaded asynchronously through Ion. Cell width is taken
 * from the screen width, and image height from the height argument, both at construction. The
 * adapter must therefore be rebuilt when orientation or keyboard height changes. Tapping a cell
 * passes its position and the folder path to StylishSimpleIME.instance.showGifFolder.
 */
package harry.lib.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import harry.keyboard.stylishkeyboard.AppSettings;
import harry.keyboard.stylishkeyboard.R;
import harry.keyboard.stylishkeyboard.StylishSimpleIME;

import java.util.ArrayList;

/**
 * Displays the items within the grid view
 * 
 */
public class GifAdapter extends BaseAdapter {

	// initiate parameters for the constructor
	ArrayList<StickerItem> gifs = null;
	Context context = null;
	int columnCount = 0;
	String gifFolder = AppSettings.defaultFolder;
	
	String gifFolderName;
	private LayoutInflater inflater;
	Display display;
	LinearLayout.LayoutParams cellParams;
	RelativeLayout.LayoutParams imageParams;
	
	public GifAdapter(Context context, ArrayList<StickerItem> gifs, int rowCount,
			int height, String gifFolderName) {

		super();
		this.context = context;
		this.gifFolderName = gifFolderName;
		this.gifs = gifs;
		this.columnCount = rowCount;
	
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// Each image fills the cell width and is half the height passed in, so a height of 400 px
		// gives images 200 px tall.
		imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height/2);
		
		// Portrait fits three cells across the screen and landscape fits four, each narrowed by
		// AppSettings.dpToPx(context, 4). If that returns 12 on a 1080 px portrait screen, each
		// cell is 360 - 12 = 348 px wide.
		if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			cellParams = new LinearLayout.LayoutParams(display.getWidth()/3 - AppSettings.dpToPx(context, 4),LayoutParams.WRAP_CONTENT);
		} else {
			cellParams = new LinearLayout.LayoutParams(display.getWidth()/4 - AppSettings.dpToPx(context, 4),LayoutParams.WRAP_CONTENT); 
		}
	}

	// returns the gif name in specific position
	public String getGifName(int id){
		return gifs.get(id).name;	
	}

	@Override
	public int getCount() {
		return gifs.size();
	}

	@Override
	public Object getItem(int position) {
		return getGifName(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GifViewHolder holder;
		
		if (convertView == null) {
			holder = new GifViewHolder();
			convertView = inflater.inflate(R.layout.sgif_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		}else{
			holder = (GifViewHolder) convertView.getTag(); 
		}
		
		// The layout is looked up and sized on every bind, including recycled views, so new and
		// reused cells get identical params.
		holder.layout = (RelativeLayout)convertView.findViewById(R.id.lybg);
		holder.layout.setLayoutParams(cellParams);
		holder.image.setLayoutParams(imageParams);
		
		// load the gif file into the image view
		final StickerItem gif = gifs.get(position);
		// The callback does nothing with the result or the exception, so a failed load is not
		// reported to the keyboard.
		com.koushikdutta.ion.Ion.with(context)
				.load(AppSettings.gifRootDir+"/gifData/" + gifFolderName + "/" + gif.name + ".gif")
				.intoImageView(holder.image)
				.setCallback(new com.koushikdutta.async.future.FutureCallback<ImageView>() {
					@Override
					public void onCompleted(Exception e, ImageView result) {
						// load completed
					}
				});
		
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The path ends with "/", so showGifFolder gets a directory plus the tapped index
				// rather than a file name.
				String path = AppSettings.gifRootDir+"/gifData/"+gifFolderName+"/";
				StylishSimpleIME.instance.showGifFolder(position, path);
			}
		});
		return convertView;
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter.
	 */
	class GifViewHolder {
		ImageView image;
		RelativeLayout layout;
	}
}
