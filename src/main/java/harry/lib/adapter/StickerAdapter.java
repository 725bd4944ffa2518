/*
 * Lists downloadable sticker packs, each with an animated thumbnail, a numbered and capitalised
 * title, a "Click to Download" line and a download button. Thumbnails load through Ion from the
 * downloadPath1 string resource plus the item's name, thumbCode and thumbSuffix. Pressing the
 * button passes the position to StylishGifDownloadActivity.instance.selectSticker, which must be
 * set while the list is shown.
 */
package harry.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import harry.keyboard.stylishkeyboard.AppSettings;
import harry.keyboard.stylishkeyboard.R;
import harry.keyboard.stylishkeyboard.StylishGifDownloadActivity;

import java.util.ArrayList;

/**
 * Sticker adapter to bind sticker thumbnails to the grid view
 * 
 */
public class StickerAdapter extends BaseAdapter {

	ArrayList<StickerItem> stickers = null;
	Context context = null;
	int columnCount = 0;
	String stickerFolder = AppSettings.defaultFolder;

	ImageView preview;
	LinearLayout.LayoutParams rowParams;
	Display display;
	LinearLayout.LayoutParams widthParams;
	private LayoutInflater inflater;
	
	public StickerAdapter(Context context, ArrayList<StickerItem> stickers, int rowCount) {

		super();
		this.context = context;
		this.stickers = stickers;
		this.columnCount = rowCount;
	
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		
		// cell size from the screen width
		if(outMetrics.widthPixels > 720 ){
			if(outMetrics.widthPixels > 1080 ){
				widthParams = new LinearLayout.LayoutParams(outMetrics.widthPixels/3 - 25, (outMetrics.widthPixels/3 - 25));
			}else{
				widthParams = new LinearLayout.LayoutParams(outMetrics.widthPixels/3 - 20, (outMetrics.widthPixels/3 - 20));
			}
		}else{
			if(outMetrics.widthPixels > 320 ){
				widthParams = new LinearLayout.LayoutParams(outMetrics.widthPixels/3 - 15, (outMetrics.widthPixels/3 - 15));
			}else{
				widthParams = new LinearLayout.LayoutParams(outMetrics.widthPixels/3 - 5, (outMetrics.widthPixels/3 - 5));
			}
		}
		// The width is half of keyboard_height and the height is a quarter of the screen width, so
		// a 1080 px screen gives a height of 270.
		rowParams = new LinearLayout.LayoutParams((int)(this.context.getResources().getDimension(R.dimen.keyboard_height)/2), display.getWidth()/4 );
	}

	// returns the sticker name in specific position
	public String getCategoryName(int id) {
		return stickers.get(id).name;

	}

	@Override
	public int getCount() {
		return stickers.size();
	}

	@Override
	public Object getItem(int position) {
		return getCategoryName(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StickerViewHolder holder;

		if (convertView == null) {
			holder = new StickerViewHolder();
			convertView = inflater.inflate(R.layout.sticker_item_online, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.categoryName);
			holder.countView = (TextView) convertView.findViewById(R.id.totalSticker);
			holder.downloadButton = (ImageButton) convertView.findViewById(R.id.download);
			convertView.setTag(holder);
		}else{
			holder = (StickerViewHolder) convertView.getTag();
		}
		
		// The preview is found on each bind and kept in a shared field, not in the holder, so
		// afterwards the field refers to the image of the row bound last.
		preview = (ImageView) convertView.findViewById(R.id.imageView1);
		
		final StickerItem sticker = stickers.get(position);
		com.koushikdutta.ion.Ion.with(context)
				.load(context.getResources().getString(R.string.downloadPath1)+sticker.name+"_"+sticker.thumbCode+"_"+sticker.thumbSuffix+".gif")
				.intoImageView(preview);

		
		// Only the first letter is capitalised, so "cats" becomes "Cats" and row 0 shows "1.
		// Cats". name must be non-empty.
		String title = sticker.name.substring(0, 1).toUpperCase() + sticker.name.substring(1,sticker.name.length());
		holder.titleView.setText((position+1) + ". " +title);
		holder.countView.setText("Click to Download" );
		holder.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StylishGifDownloadActivity.instance.selectSticker(position);
			}
		});
		
		// Set alternative row color
		if(position % 2 == 0){
			convertView.setBackgroundResource(R.drawable.sticker_thumb_line);
		}else{
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	/**
	 * A non-static inner holder. The preview image is not cached here and is looked up again on
	 * each bind.
	 */
	class StickerViewHolder {
		TextView titleView;
		TextView countView;
		ImageButton downloadButton;
	}
}
