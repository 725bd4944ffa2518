/*
 * Backs a strip of sticker categories taken from folder. Each cell shows either a PNG from
 * AppSettings.stickerBasePath or a fixed drawable, depending on the item's type. The cell whose
 * name matches AppSettings.selectedStickerCategory gets a highlight background. The holder is
 * created once per inflated view, but its image and frame are looked up again on every getView
 * call.
 */
package harry.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import harry.keyboard.stylishkeyboard.AppSettings;
import harry.keyboard.stylishkeyboard.R;

import java.util.ArrayList;

public class StickerListAdapter extends BaseAdapter {
	
	ArrayList<StickerItem> stickers = null;
	Context context = null;
	String basePath = AppSettings.storagePath;
	
	String folder;
	private LayoutInflater inflater;
	
	Display display;
	
	public StickerListAdapter(Context context, ArrayList<StickerItem> stickers, String folder) {
		
		this.context = context;
		this.folder = folder;
		this.stickers = stickers;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
	}

	/**
	 * getItem returns this name rather than the StickerItem.
	 */
	public String getItemAt(int position)
	{
		return stickers.get(position).name;
	}
	
	@Override
	public int getCount() {
		return this.stickers.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final StickerListViewHolder holder;
		if (convertView == null)
		{
			holder  = new StickerListViewHolder();
			convertView = inflater.inflate(R.layout.sticker_list_item, null);	
			convertView.setTag(holder);
	        
		} 
		else
		{
			holder = (StickerListViewHolder)convertView.getTag();
		}
		
		holder.image = (ImageView)convertView.findViewById(R.id.imageView1);
		holder.frame = (RelativeLayout)convertView.findViewById(R.id.lybg);
		StickerItem item = stickers.get(position);
		// AppSettings.selectedStickerCategory must be non-null because equals is called on it. The
		// non-matching branch resets the background so recycled cells lose an old highlight.
		if(AppSettings.selectedStickerCategory.equals(item.name))
		{
			holder.frame.setBackgroundResource(R.drawable.select_patti);
		}else
		{
			holder.frame.setBackgroundColor(Color.TRANSPARENT);
		}
		// Types 0 and 1 load "<stickerBasePath>/<folder>/<name>.png" with Ion, and type 2 shows
		// the more_gif_unpresed drawable.
		if(item.type == 0) {
			com.koushikdutta.ion.Ion.with(context).load(AppSettings.stickerBasePath + "/" +folder+"/"+item.name+".png").intoImageView(holder.image);
		}
		else if(item.type == 1){
			com.koushikdutta.ion.Ion.with(context).load(AppSettings.stickerBasePath + "/"+folder+"/"+item.name+".png").intoImageView(holder.image);
		}
		else if(item.type == 2) {
			holder.image.setImageResource(R.drawable.more_gif_unpresed);
		}
		
		return convertView;
	}
	
	class StickerListViewHolder
	{
		ImageView image;
		RelativeLayout frame;
	}
}
