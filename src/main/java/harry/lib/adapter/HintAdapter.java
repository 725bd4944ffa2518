/*
 * Shows suggestion strings as items in a horizontal strip, using StylishEmojiTextView. Each view
 * takes its colour and size from AppSettings once, when it is inflated. Every bind then sets the
 * text, fixed side margins and a transparent background.
 */
package harry.lib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import harry.keyboard.stylishkeyboard.AppSettings;
import harry.keyboard.stylishkeyboard.R;

import java.util.ArrayList;

public class HintAdapter extends BaseAdapter{
	Context context = null;
	ArrayList<String> hints;
	private LayoutInflater inflater;
	int itemCount;
	int columnWidth;

	public HintAdapter(Context context, ArrayList<String> hints, int page,int w) {
		super();
		this.context = context;
		this.hints = hints;
		this.itemCount = page;
		// columnWidth is a third of w, so a w of 900 gives 300.
		this.columnWidth = w/3;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public String getHint(int id) {
		return hints.get(id);
	}		
	@Override
	public int getCount() {
		return hints.size();
	}
	@Override
	public Object getItem(int position) {
		return getHint(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shint_item, null);
			HintViewHolder holder = new HintViewHolder();
			holder.hintView = (StylishEmojiTextView) convertView
					.findViewById(R.id.hint_item);
			// Colour and size are read only at inflation, so a later change in AppSettings reaches
			// only newly inflated views, not recycled ones.
			holder.hintView.setTextColor(AppSettings.hintTextColor);
			holder.hintView.setTextSize(AppSettings.hintTextSize);
			
			convertView.setTag(holder);
		}
		HintViewHolder holder = (HintViewHolder) convertView.getTag();
		// A new params object is built on each bind. Wrap-content width lets a longer hint take
		// more room, and match-parent height fills the strip.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		// The 18 margins are raw pixels, not dp, so the gap looks narrower on denser screens.
		params.setMargins(18, 0, 18,0);
		holder.hintView.setLayoutParams(params);
		holder.hintView.setText(hints.get(position));
		convertView.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}
	

	static class HintViewHolder {
		protected StylishEmojiTextView hintView;
	}
}
