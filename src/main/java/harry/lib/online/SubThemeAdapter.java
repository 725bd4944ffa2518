/*
 * Adapter that lists the image names of one theme package and loads each row's preview through
 * ImageLoader2, which resolves the names against that package's assets. A row shows its checkbox
 * and black mask when allChecked is set, or when its name equals selectedName. setSelectedName
 * marks one row and turns off allChecked, setAllChecked marks or unmarks all rows, and both
 * refresh the list.
 */
package harry.lib.online;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import harry.keyboard.stylishkeyboard.R;

import java.util.ArrayList;

public class SubThemeAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The inflater is static and shared across instances; each constructor overwrites it.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<String> names;
    ImageLoader2 imageLoader;
    String selectedName;
    int itemHeight;
    String packName;
    boolean allChecked;
    PackageManager packageManager;

    /**
     * selectedName must not be null, because getView calls equals on it whenever allChecked is
     * false.
     */
    public SubThemeAdapter(Activity a, ArrayList<String> names, String selectedName, boolean allChecked, String packName) {
        this.activity = a;
        this.names = names;
        this.allChecked = allChecked;
        this.itemHeight = (int) this.activity.getResources().getDimension(R.dimen.subtheme_height);
        this.packName = packName;
        this.imageLoader = new ImageLoader2(a, packName);
        this.selectedName = selectedName;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.packageManager = a.getPackageManager();
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
        // Choosing a single item turns off select-all, so that item is the only one marked.
        this.allChecked = false;
        notifyDataSetChanged();
    }

    public void setAllChecked(boolean allChecked) {
        this.allChecked = allChecked;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.names.size();
    }

    @Override
    public Object getItem(int position) {
        return this.names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubThemeViewHolder holder;
        // A new row is inflated only when there is no recycled view; its holder is stored as the
        // tag so later calls skip findViewById for the image and mask.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sub_theme_raw_item, null);
            holder = new SubThemeViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.mask = convertView.findViewById(R.id.rl_black_mask);
            convertView.setTag(holder);
        } else {
            holder = (SubThemeViewHolder) convertView.getTag();
        }

        String imgPath = (String) getItem(position);
        // allChecked wins over the selection. Otherwise only the row whose name equals
        // selectedName is marked, and every other row has both the checkbox and the mask set to
        // GONE.
        if (this.allChecked) {
            convertView.findViewById(R.id.iv_checkbox).setVisibility(View.VISIBLE);
            holder.mask.setVisibility(View.VISIBLE);
        } else if (this.selectedName.equals(imgPath)) {
            convertView.findViewById(R.id.iv_checkbox).setVisibility(View.VISIBLE);
            holder.mask.setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.iv_checkbox).setVisibility(View.GONE);
            holder.mask.setVisibility(View.GONE);
        }
        // The recycled holder.image is mapped to the new name here, so a still-pending load for
        // the row's previous name will not overwrite it.
        imageLoader.displayImage(imgPath, holder.image);
        Log.d("main", "Convertview: " + convertView);
        return convertView;
    }

    public static class SubThemeViewHolder {
        ImageView image;
        View mask;
    }
}
