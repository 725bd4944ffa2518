/*
 * Backs a grid of stickers from one sticker set. Each cell loads "<set>/<name>.png" under
 * AppSettings.stickerBasePath with Ion and scales the image in when loading completes. Tapping a
 * cell asks the running keyboard service to show that sticker. The constructor fixes one cell size
 * and one image size from the display width, the orientation and the width argument, and getView
 * applies them to every cell.
 */
package harry.lib.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import harry.keyboard.stylishkeyboard.AppSettings;
import harry.keyboard.stylishkeyboard.R;
import harry.keyboard.stylishkeyboard.StylishSimpleIME;

import java.util.ArrayList;

public class StickerAdapter2 extends BaseAdapter {

	ArrayList<StickerItem> stickers = null;
	Context context = null;

	int columns = 0;
	String basePath = AppSettings.storagePath;
	String stickerSet;
	private LayoutInflater inflater;

	Display display;
	RelativeLayout.LayoutParams imageParams;
	LinearLayout.LayoutParams rowParams;

	public StickerAdapter2(Context context, ArrayList<StickerItem> stickers,
			int columns, int width, String stickerSet) {

		this.context = context;
		this.stickerSet = stickerSet;
		this.stickers = stickers;
		this.columns = columns;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		// Image height is half the width argument, so 300 gives 150 px, while the image width
		// fills the cell.
		imageParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, width / 2);
		// Portrait fits three cells per screen width and
		// other orientations fit four, each less AppSettings.dpToPx(context, 4). For example, a
		// 1080 px portrait display gives 360 less that value.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			rowParams = new LinearLayout.LayoutParams(display.getWidth() / 3
					- AppSettings.dpToPx(context, 4),
					LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			rowParams = new LinearLayout.LayoutParams(display.getWidth() / 4
					- AppSettings.dpToPx(context, 4),
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}

	}

	/**
	 * Items are sticker names, so getItem returns a String rather than the StickerItem.
	 */
	public String getItemAt(int position) {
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
		// The holder is final so that the Ion callback below can reach the image view.
		final StickerViewHolder holder;
		if (convertView == null) {
			holder = new StickerViewHolder();
			convertView = inflater.inflate(R.layout.sgif_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);

		} else {
			holder = (StickerViewHolder) convertView.getTag();
		}
		// The frame is looked up and both layout params are reapplied on every call, for new and
		// recycled cells alike.
		holder.frame = (RelativeLayout) convertView.findViewById(R.id.lybg);
		holder.frame.setLayoutParams(rowParams);
		holder.image.setLayoutParams(imageParams);

		final StickerItem sticker = stickers.get(position);

		// Ion loads the image asynchronously. Its callback runs when the load finishes and plays a
		// 200 ms scale from zero to full size around the image's centre.
		com.koushikdutta.ion.Ion.with(context)
				.load(AppSettings.stickerBasePath + "/sticker/" + stickerSet + "/" + sticker.name
						+ ".png")
				.intoImageView(holder.image).setCallback(new com.koushikdutta.async.future.FutureCallback<ImageView>() {
			@Override
			public void onCompleted(Exception arg0, ImageView arg1) {
				ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(200);
				holder.image.startAnimation(scale);
			}
		});

		// Sends the folder with a trailing "/" plus the position. StylishSimpleIME.instance must
		// be set when a row is tapped.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The path is built at tap time, so it uses the stickerBasePath in effect then
				// rather than when the view was made.
				String newPath = AppSettings.stickerBasePath + "/sticker/"
						+ stickerSet + "/";
				StylishSimpleIME.instance
						.showSticker(position, newPath);

			}

		});
		return convertView;
	}

	class StickerViewHolder {
		ImageView image;
		RelativeLayout frame;

	}

}
