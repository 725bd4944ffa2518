/*
 * Shows keyboard layout choices as grid buttons whose pictures are fixed drawables chosen by
 * position, from lay1 to lay5. A tapped position goes to StylishSimpleIME.instance.selectLayout.
 * The item strings only supply the count and the getItem values; they are never displayed.
 */
package harry.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import harry.keyboard.stylishkeyboard.R;
import harry.keyboard.stylishkeyboard.StylishSimpleIME;

import java.util.ArrayList;

/**
 * Custom adapter for the grid view
 * 
 */
public class LayoutAdapter extends BaseAdapter {

	Context context = null;
	ArrayList<String> items;
	private LayoutInflater inflater;

	public LayoutAdapter(Context context, ArrayList<String> items) {
		super();
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public String getItemName(int id) {
		return items.get(id);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemName(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.scutom_grid_item, null);
			LayoutViewHolder holder = new LayoutViewHolder();
			holder.button = (Button) convertView
					.findViewById(R.id.GridItemButton);
			convertView.setTag(holder);
		}
		LayoutViewHolder holder = (LayoutViewHolder) convertView.getTag();
		// Only positions 0 to 4 have a picture. A sixth or later item keeps whatever background
		// the inflated or recycled button already had.
		switch (position) {
		case 0:
			holder.button.setBackgroundResource(R.drawable.lay1);
			break;
		case 1:
			holder.button.setBackgroundResource(R.drawable.lay2);
			break;
		case 2:
			holder.button.setBackgroundResource(R.drawable.lay3);
			break;
		case 3:
			holder.button.setBackgroundResource(R.drawable.lay4);
			break;
		case 4:
			holder.button.setBackgroundResource(R.drawable.lay5);
			break;
		}

		// The listener sits on the button, not the whole cell, and is reset on each bind so a
		// recycled button reports its current position.
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StylishSimpleIME.instance.selectLayout(position);
			}
		});
		return convertView;
	}

	static class LayoutViewHolder {
		protected Button button;
	}
}
