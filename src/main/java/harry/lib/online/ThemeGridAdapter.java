/*
 * Grid adapter for the list of online themes. Each cell loads ThemeInfo.imageUrl with Picasso,
 * resized to the pixel size of the theme_item_frame drawable, and shows the theme name in a font
 * loaded from assets. The constructor reads the font and the frame size once, and every cell
 * reuses them.
 */
package harry.lib.online;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import harry.keyboard.stylishkeyboard.R;

import java.util.ArrayList;

public class ThemeGridAdapter extends BaseAdapter {
    private Activity activity;
    private static LayoutInflater inflater = null;
    private ArrayList<ThemeInfo> items;
    public ImageLoader imageLoader;
    Typeface typeface;
    FrameLayout.LayoutParams frameParams;
    int frameWidth;
    int frameHeight;

    public static class ThemeViewHolder {
        ImageView image;
        TextView title;
    }

    public ThemeGridAdapter(Activity activity, ArrayList<ThemeInfo> items) {
        this.activity = activity;
        this.items = items;
        // The font is created once per adapter and then shared by every cell's title.
        this.typeface = Typeface.createFromAsset(activity.getAssets(), "rob.ttf");
        this.imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // read only the frame drawable's size to use it for the item images
        BitmapFactory.Options outOptions = new BitmapFactory.Options();
        outOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds the decode returns no bitmap but fills outWidth and outHeight,
        // in pixels already scaled for the resource's density.
        BitmapFactory.decodeResource(activity.getResources(), R.drawable.theme_item_frame, outOptions);
        this.frameWidth = outOptions.outWidth;
        this.frameHeight = outOptions.outHeight;
        this.frameParams = new FrameLayout.LayoutParams(this.frameWidth, this.frameHeight);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the ThemeInfo. The fragments that use this adapter index their
        // own themes list with the clicked position.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = view;
        ThemeViewHolder holder = null;
        ThemeInfo item = this.items.get(position);
        // New cells get a fresh holder and the custom typeface. The holder is set as the tag at
        // the end for both branches, so recycled views always carry one.
        if (vi == null) {
            vi = inflater.inflate(R.layout.sonline_raw_item, null);
            holder = new ThemeViewHolder();
            holder.image = (ImageView) vi.findViewById(R.id.imageView1);
            holder.title = (TextView) vi.findViewById(R.id.textView1);
            holder.title.setTypeface(this.typeface);
        } else {
            holder = (ThemeViewHolder) vi.getTag();
        }
        // Picasso ties the request to the ImageView, so loading into a recycled cell replaces that
        // cell's earlier request.
        Picasso.with(this.activity).load(item.imageUrl).resize(this.frameWidth, this.frameHeight).into(holder.image);
        // String.valueOf turns a null name into the text "null" rather than throwing.
        holder.title.setText(String.valueOf(item.name));
        vi.setTag(holder);
        return vi;
    }
}
