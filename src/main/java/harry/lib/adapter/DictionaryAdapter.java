/*
 * Backs a list of dictionaries. Each row shows the item's name, an icon chosen by whether the item
 * is downloaded, and a background that alternates by position. getView inflates a row only when
 * the list offers no recycled view. Otherwise it reuses the holder stored in the view's tag, so
 * each row's child views are looked up once.
 */
package harry.lib.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import harry.keyboard.stylishkeyboard.R;

import java.util.ArrayList;

public class DictionaryAdapter extends BaseAdapter {

	ArrayList<DictionaryItem> items = new ArrayList<DictionaryItem>();
	Activity activity;
	
	public DictionaryAdapter(Activity activity,
			ArrayList<DictionaryItem> items) {
		this.activity = activity;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View v, ViewGroup parent) {
		
		DictionaryViewHolder holder;

		// Background, icon and label are all set after this branch on every call, because a
		// recycled row still shows the values of the item it last displayed.
		if (v == null) {
			v = activity.getLayoutInflater().inflate(R.layout.sdictionary_item, null);
			holder = new DictionaryViewHolder();
			holder.icon = (ImageView) v.findViewById(R.id.imageView1);
			holder.label = (TextView) v.findViewById(R.id.textView1);
			holder.rowLayout = (RelativeLayout) v.findViewById(R.id.rl_item);

			v.setTag(holder);
		} else {
			holder = (DictionaryViewHolder) v.getTag();
		}

		DictionaryItem item = (DictionaryItem) getItem(i);

		// Even positions get the setting_colors background and odd ones stay transparent, so rows
		// 0, 2 and 4 are tinted and rows 1, 3 and 5 are not.
		if (i%2==0) {
			holder.rowLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.setting_colors));
		} else {
			holder.rowLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		
		if (item.downloaded) {
			holder.icon.setBackgroundResource(R.drawable.ic_available);
		} else {
			holder.icon.setBackgroundResource(R.drawable.ic_download);
		}
		
		holder.label.setText(item.name);

		return v;
	}
	
	private class DictionaryViewHolder
	{
		ImageView icon;
		TextView label;
		RelativeLayout rowLayout;
	}
}
