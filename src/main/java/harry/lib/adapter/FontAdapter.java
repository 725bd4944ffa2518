/*
 * Binds a list of font names to rows that show each name in its own typeface, with either a
 * checkbox or a download preview, on a striped background. The fontType string given at
 * construction picks one of three modes: "free" loads typefaces from assets, "system" loads files
 * listed in AppSettings.fontPaths, and "online" loads files from the app data folder. Tapping a
 * row or its checkbox writes a global font index to the "CurrFontStyle" preference and to
 * AppSettings.selectedFont, then rebinds the list. That index adds the freeFontCount and
 * systemFontCount offsets of StylishFontSetActivity.instance, so that instance must be set while
 * system or online rows are shown or tapped.
 */
package harry.lib.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import harry.keyboard.stylishkeyboard.AppSettings;
import harry.keyboard.stylishkeyboard.R;
import harry.keyboard.stylishkeyboard.StylishFontSetActivity;

import java.util.ArrayList;

public class FontAdapter extends BaseAdapter{
	Context context = null;
	Typeface typeface;
	ArrayList<String> items;
	/**
	 * The preferences and their single editor are created once here and shared by both click
	 * handlers, so every selection commits through the same editor.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Expected to be "free", "system" or "online". Any other value leaves rows with their inflated
	 * text and typeface, and a tap then does nothing beyond the rate check.
	 */
	String fontType;
	
	public FontAdapter(Context context, ArrayList<String> items, String fontType) {
		super();
		this.context = context;
		this.items = items;
		this.fontType = fontType;
	
		prefs = this.context.getSharedPreferences(AppSettings.prefsName, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// getView relies on inflater being set here, before any row is built.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	public String getFontName(int id) {
		return items.get(id);
	}		
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getFontName(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated, and its child views cached in a FontViewHolder tag, only when no
		// recycled view is passed in. Later calls refill the cached holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sfont_item, null);
			FontViewHolder holder = new FontViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textlang);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.rlLang);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.langselection);
			holder.preview = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		}
		FontViewHolder holder = (FontViewHolder) convertView.getTag();
		
		// set font type in the font name
		if(this.fontType.equals("free")){
			// Position 0 of the free list uses the platform default typeface instead of an asset,
			// so this branch never reads fontPaths entry 0.
			if(position == 0){
				holder.nameView.setTypeface(Typeface.DEFAULT);
			}else{
				// The typeface is created from assets on each bind, so scrolling back to a row
				// loads it again.
				typeface = Typeface.createFromAsset(context.getAssets(), AppSettings.fontPaths.get(position));
				holder.nameView.setTypeface(typeface);
			}
		}else if(this.fontType.equals("system")){
			// System rows are offset into the shared fontPaths list by freeFontCount. For example,
			// freeFontCount 10 and position 2 read entry 12. The check state and both click handlers
			// use the same offset.
			typeface = Typeface.createFromFile(AppSettings.fontPaths.get(StylishFontSetActivity.instance.freeFontCount+position));
			holder.nameView.setTypeface(typeface);
		}else if(this.fontType.equals("online")){
			// Entries containing ":online" have no local file yet, so they keep the default
			// typeface. Other entries load from appDataPath/fontFiles/ by their file name.
			if(items.get(position).contains(":online")){
				holder.nameView.setTypeface(Typeface.DEFAULT);
			}else{
				typeface = Typeface.createFromFile(AppSettings.appDataPath + "/fontFiles/" + items.get(position));
				holder.nameView.setTypeface(typeface);
			}
		}
		
		if(this.fontType.equals("free")){
			holder.preview.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.nameView.setText(items.get(position));
			// In free mode the list position is already the global index, so no offset is added
			// when matching selectedFont.
			if (AppSettings.selectedFont == position) {	
				holder.checkBox.setChecked(true);	
			} else {
				holder.checkBox.setChecked(false);
			}
		}else if(this.fontType.equals("system")){
			holder.preview.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.nameView.setText(items.get(position));
			if (AppSettings.selectedFont == StylishFontSetActivity.instance.freeFontCount+position) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		}else if(this.fontType.equals("online")){
			if(items.get(position).contains(":online")){
				holder.preview.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.GONE);
				// An online name drops its ":online" tag, so "Comic:online" shows as "Comic". A
				// downloaded name below drops its extension, so "Comic.ttf" shows as "Comic";
				// downloaded names must therefore contain a ".".
				holder.nameView.setText(items.get(position).substring(0, items.get(position).lastIndexOf(":")));
			}else{
				holder.preview.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.nameView.setText(items.get(position).substring(0, items.get(position).lastIndexOf(".")));
				// The global index of an online row adds both freeFontCount and systemFontCount. It must
				// equal the value the click handlers store.
				if (AppSettings.selectedFont == StylishFontSetActivity.instance.freeFontCount+position+StylishFontSetActivity.instance.systemFontCount) {	
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
			}
		}
		
		// Set alternative row color
		if(position % 2 == 0){
			holder.layout.setBackgroundColor(context.getResources().getColor(R.color.setting_colors));
		}else{
			holder.layout.setBackgroundColor(Color.TRANSPARENT);
		}
		// Listeners are replaced on each bind so that a recycled row reports its current position,
		// not the one it was first built for.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	
				if(fontType.equals("free")){
					AppSettings.fontMode = 0;
					// commit writes synchronously before selectedFont changes.
					// notifyDataSetChanged then rebinds every visible row, so only the row with
					// the new index shows a checked box.
					prefsEditor.putInt("CurrFontStyle", position);
					prefsEditor.commit();	
					AppSettings.selectedFont = position;
					notifyDataSetChanged();
				}else if(fontType.equals("system")){
					AppSettings.fontMode = 0;
					prefsEditor.putInt("CurrFontStyle", position+StylishFontSetActivity.instance.freeFontCount);
					prefsEditor.commit();	
					AppSettings.selectedFont = position+StylishFontSetActivity.instance.freeFontCount;
					notifyDataSetChanged();
				}else if(fontType.equals("online")){
					if(items.get(position).contains(":online")){
						// A row that is not downloaded yet passes its list position, not the
						// global index, to downloadFont.
						StylishFontSetActivity.instance.downloadFont(position);
					}else{
						AppSettings.fontMode = 0;
						prefsEditor.putInt("CurrFontStyle", position+StylishFontSetActivity.instance.freeFontCount+StylishFontSetActivity.instance.systemFontCount);
						prefsEditor.commit();	
						AppSettings.selectedFont = position+StylishFontSetActivity.instance.freeFontCount+StylishFontSetActivity.instance.systemFontCount;
						notifyDataSetChanged();
					}
				}
			}
		});
		// The row click repeats the checkbox logic. A change to one handler must be copied to the
		// other, or the two would store different indices.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When "doRate" is set, each row tap first sets "rateCount" to 2 through a fresh
				// editor.
				if(prefs.getBoolean("doRate", false)){
					SharedPreferences.Editor prefsEditor = prefs.edit();
					prefsEditor.putInt("rateCount", 2);
					prefsEditor.commit();
				}
				if(fontType.equals("free")){
					AppSettings.fontMode = 0;
					prefsEditor.putInt("CurrFontStyle", position);
					prefsEditor.commit();	
					AppSettings.selectedFont = position;
					notifyDataSetChanged();
				}else if(fontType.equals("system")){
					AppSettings.fontMode = 0;
					prefsEditor.putInt("CurrFontStyle", position+StylishFontSetActivity.instance.freeFontCount);
					prefsEditor.commit();	
					AppSettings.selectedFont = position+StylishFontSetActivity.instance.freeFontCount;
					notifyDataSetChanged();
				}else if(fontType.equals("online")){
					if(items.get(position).contains(":online")){
						StylishFontSetActivity.instance.downloadFont(position);
					}else{
						AppSettings.fontMode = 0;
						prefsEditor.putInt("CurrFontStyle", position+StylishFontSetActivity.instance.freeFontCount+StylishFontSetActivity.instance.systemFontCount);
						prefsEditor.commit();	
						AppSettings.selectedFont = position+StylishFontSetActivity.instance.freeFontCount+StylishFontSetActivity.instance.systemFontCount;
						notifyDataSetChanged();
					}
				}
			}
		});
		return convertView;

	}
	private LayoutInflater inflater;

	/**
	 * Holds the four child views that are looked up once per inflated row, so rebinding does not
	 * search the layout again.
	 */
	static class FontViewHolder {
		protected TextView nameView;
		RelativeLayout layout;
		protected CheckBox checkBox;
		ImageView preview;
	}
}
