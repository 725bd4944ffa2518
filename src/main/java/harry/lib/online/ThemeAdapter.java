/*
 * List adapter for theme thumbnails: each row shows an image, plus a check mark only when the
 * item's url equals the selected theme string. Remote items are loaded through a new ImageLoadTask
 * on each bind, and local ones through Picasso. setSelectedTheme replaces the selection and
 * redraws the list. Rows are reused through a ViewHolder stored as the view's tag.
 */
package harry.lib.online;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import harry.keyboard.stylishkeyboard.R;
import harry.lib.task.ImageLoadTask;

import java.util.ArrayList;

public class ThemeAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<ThemeItem> items;
	/**
	 * Static and overwritten by each new adapter, so every adapter uses the inflater of the last
	 * one created.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	PackageManager packageManager;
	ImageLoadTask loadTask;
	String selectedTheme;


	public ThemeAdapter(Activity activity,
			ArrayList<ThemeItem> items, String selectedTheme) {
		this.selectedTheme = selectedTheme;
		this.activity = activity;
		this.items = items;
		packageManager = activity.getPackageManager();
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = new ImageLoader(this.activity.getApplicationContext());

		
	}
	
	public void setSelectedTheme(String selectedTheme) {
		this.selectedTheme = selectedTheme;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ThemeItem at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		final ThemeItem item = items.get(position);
		
		if (convertView == null) {
			vi = inflater.inflate(R.layout.sraw_item_themes, null);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) vi
					.findViewById(R.id.btnAlbum); 

			holder.checkMark = (ImageView) vi
					.findViewById(R.id.checkbox); 
			
			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();
		
		// Both branches set visibility because a recycled row may still show the previous item's
		// mark. A null selectedTheme leaves every mark hidden, while a null item url throws.
		if(item.url.equals(selectedTheme)){
			holder.checkMark.setVisibility(View.VISIBLE);
		}else{
			holder.checkMark.setVisibility(View.GONE);
		}
		
		if(!item.isLocal){
			// Remote thumbnails go through ImageLoadTask bound to this row's view; the loadTask
			// field keeps only the most recently started task.
			loadTask = new ImageLoadTask(activity, holder.thumbnail);
			loadTask.execute(item.url);
		}else{
			// fit() scales the image to the ImageView's measured size and waits for layout before
			// loading.
			Picasso.with(activity)
		    .load(item.url)
		    .fit()
		    .into(holder.thumbnail);
		}
		
		return vi;
	}

	public static class ViewHolder {
		 
		ImageView thumbnail;
		ImageView checkMark;
		
	}
	
	
}
