/*
 * Backs a grid of sound choices sized by the thumbnails array and marks the cell whose position
 * equals AppSettings.selectedSound. Cells are inflated once and reused through a holder kept in
 * the view's tag.
 */
package harry.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import harry.keyboard.stylishkeyboard.AppSettings;
import harry.keyboard.stylishkeyboard.R;

public class SoundAdapter extends BaseAdapter {
	
	int[] thumbnails;
	Context context = null;
	
	private LayoutInflater mInflater;
	
	public SoundAdapter(Context context, int[] thumbnails) {
		this.context = context;
		this.thumbnails = thumbnails;
		
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public String getItemAt(int position)
	{
		// Returns the same fixed string for every position, and getItem passes it through.
		return "none";
	}
	
	@Override
	public int getCount() {
		// The count comes from the array length, so the grid has one cell per thumbnail entry.
		return this.thumbnails.length;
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
		
		SoundViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.sound_item, null);	
			holder = new SoundViewHolder();
			
			holder.image = (ImageView)convertView.findViewById(R.id.ivImage);
			holder.selectedMark = (ImageView)convertView.findViewById(R.id.ivSelected);
			holder.container = (FrameLayout)convertView.findViewById(R.id.layouts);
			convertView.setTag(holder);
	        
		} 
		else
		{
			holder = (SoundViewHolder)convertView.getTag();
		}
		
		// The mark is shown or hidden on every call because a recycled cell may still carry the
		// mark from another position. GONE also removes the mark from the layout.
		if(AppSettings.selectedSound == position) {
			holder.selectedMark.setVisibility(View.VISIBLE);	
		}else {
			holder.selectedMark.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	static class SoundViewHolder
	{
		protected ImageView image;
		protected ImageView selectedMark;
		
		FrameLayout container;
	}
}
