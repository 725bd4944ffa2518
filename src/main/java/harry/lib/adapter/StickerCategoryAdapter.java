/*
 * Backs a list of downloadable sticker categories. Each row shows a numbered, capitalized name, a
 * "Click to Download" label and a thumbnail fetched with Ion from the downloadPath string
 * resource. The row's button asks the current download activity to fetch that category by
 * position. The constructor also computes square item params from the screen width and download
 * params from the keyboard height and display width. Rows alternate between a drawable and a
 * transparent background.
 */
package harry.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import harry.keyboard.stylishkeyboard.AppSettings;
import harry.keyboard.stylishkeyboard.R;
import harry.keyboard.stylishkeyboard.StylishStickerDownloadActivity;

import java.util.ArrayList;

public class StickerCategoryAdapter extends BaseAdapter {

	ArrayList<StickerItem> categories = null;
	Context context = null;

	int columns = 0;
	String basePath = AppSettings.storagePath;
	private LayoutInflater inflater;
	Display display;
	LinearLayout.LayoutParams itemParams, downloadParams;
	ImageView thumbnail;

	public StickerCategoryAdapter(Context context,
			ArrayList<StickerItem> categories, int columns) {

		this.context = context;
		this.categories = categories;
		this.columns = columns;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		display = ((WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Wider screens subtract a larger margin from a third of the width: 25 above 1080 px, 20
		// above 720 px, 15 above 320 px, and 5 otherwise. A 1080 px screen falls in the second
		// band and gets 340 by 340.
		if (metrics.widthPixels > 720) {
			
			if (metrics.widthPixels > 1080) {
				itemParams = new LinearLayout.LayoutParams(
						(metrics.widthPixels / 3 - 25),
						(metrics.widthPixels / 3 - 25));
			}else {
				itemParams = new LinearLayout.LayoutParams(
						(metrics.widthPixels / 3 - 20),
						(metrics.widthPixels / 3 - 20));
			}
		} else if(metrics.widthPixels > 320) {
			itemParams = new LinearLayout.LayoutParams(
					(metrics.widthPixels / 3 - 15),
					(metrics.widthPixels / 3 - 15));
		} else {
			itemParams = new LinearLayout.LayoutParams(
					(metrics.widthPixels / 3 - 5),
					(metrics.widthPixels / 3 - 5));
		}
		// Width is half of the keyboard_height dimension in pixels, and height is a quarter of the
		// display width.
		downloadParams = new LinearLayout.LayoutParams(
				(int) (this.context.getResources().getDimension(R.dimen.keyboard_height) / 2.0f),
				display.getWidth() / 4);
	}

	public String getItemAt(int position) {
		return categories.get(position).name;
	}

	@Override
	public int getCount() {
		return this.categories.size();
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

		final StickerCategoryViewHolder holder;
		if (convertView == null) {
			holder = new StickerCategoryViewHolder();
			convertView = inflater.inflate(R.layout.sticker_item_online, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.categoryName);
			holder.countLabel = (TextView) convertView
					.findViewById(R.id.totalSticker);
			holder.downloadButton = (ImageButton) convertView
					.findViewById(R.id.download);
			convertView.setTag(holder);

		} else {
			holder = (StickerCategoryViewHolder) convertView.getTag();
		}
		// thumbnail is a field, so it holds the image view from the most recent getView call.
		thumbnail = (ImageView) convertView.findViewById(R.id.imageView1);
		final StickerItem category = categories.get(position);

		// The thumbnail URL joins the downloadPath resource with name, thumbCode and thumbSuffix
		// separated by "_" and ends in ".png".
		com.koushikdutta.ion.Ion
				.with(context)
				.load(context.getResources().getString(R.string.downloadPath)
						+ category.name + "_" + category.thumbCode + "_" + category.thumbSuffix + ".png")
				.intoImageView(thumbnail);

		// category.name must be non-empty, or substring(0, 1) throws. Only the first letter is
		// upper-cased, so "animals" at position 0 shows "1. Animals".
		String firstLetter = category.name.substring(0, 1).toUpperCase();
		String rest = category.name.substring(1, category.name.length());
		String capitalized = firstLetter + rest;

		holder.name.setText((position + 1)+ ". " + capitalized);
		holder.countLabel.setText("Click to Download");
		// The click uses StylishStickerDownloadActivity.currentInstance, which must be set by
		// then, and passes the position as the category index.
		holder.downloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				StylishStickerDownloadActivity.currentInstance
						.downloadSticker(position);

			}
		});
		// Even positions get the sticker_thumb_line drawable, and odd ones are cleared to
		// transparent so a recycled row loses that drawable.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.sticker_thumb_line);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;
	}

	class StickerCategoryViewHolder {
		TextView name;
		TextView countLabel;
		ImageButton downloadButton;

	}

}
