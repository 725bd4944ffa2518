/*
 * Fragment that shows every online theme in a grid. onCreateView starts a background thread that,
 * only when a network is connected, loads themes through AppThemeLoader and hands them to
 * onThemesLoaded on the UI thread, where a ThemeGridAdapter and the click listener are attached.
 * Tapping a cell opens StylishOnlineViewPagerActivity with the theme name and a package name cut
 * from the theme's store url. Connectivity, preferences and the UI thread all come from the static
 * StylishListOnlineThemeActivity.instance, which must be set before this view is created.
 */
package harry.lib.online;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import harry.keyboard.stylishkeyboard.AppSettings;
import harry.keyboard.stylishkeyboard.R;
import harry.lib.onlineViewPager.StylishOnlineViewPagerActivity;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ThemeListFragment extends android.support.v4.app.Fragment implements AdapterView.OnItemClickListener, LoadCallback {
    View rootView;
    /**
     * Static reference to the most recently created view of this fragment, set in onCreateView.
     */
    public static ThemeListFragment instance;
    int position = 0;
    ArrayList<ThemeInfo> themes;
    SharedPreferences prefs;
    ThemeGridAdapter gridAdapter;

    public ThemeListFragment() {
        this.themes = new ArrayList<ThemeInfo>();
    }

    private boolean isNetworkAvailable() {
        // Connectivity is read through the static activity instance, not through this fragment's
        // host.
        NetworkInfo networkInfo = ((ConnectivityManager) StylishListOnlineThemeActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.prefs = StylishListOnlineThemeActivity.instance.getSharedPreferences(AppSettings.prefsName, Context.MODE_PRIVATE);
        instance = this;
        this.rootView = inflater.inflate(R.layout.sonline_frag, container, false);
        // The fetch runs off the main thread. With no connection nothing is posted, and the grid
        // stays without an adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ThemeListFragment.this.isNetworkAvailable()) {
                    final ArrayList<ThemeInfo> themes = new AppThemeLoader().loadThemes(ThemeListFragment.this.getActivity());
                    StylishListOnlineThemeActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ThemeListFragment.this.onThemesLoaded(themes);
                        }
                    });
                }
            }
        }).start();
        return this.rootView;
    }

    @Override
    public void onThemesLoaded(ArrayList<ThemeInfo> themes) {
        // Each call replaces the stored list and builds a new adapter, so item clicks always index
        // the list now shown.
        this.themes = themes;
        GridView grid = (GridView) this.rootView.findViewById(R.id.gridView1);
        this.gridAdapter = new ThemeGridAdapter(StylishListOnlineThemeActivity.instance, themes);
        grid.setAdapter(this.gridAdapter);
        grid.setOnItemClickListener(this);
    }

    /**
     * Part of LoadCallback; this fragment loads directly, so URL and completion results need no
     * handling.
     */
    @Override
    public void onUrlsLoaded(String[] urls) {
    }

    @Override
    public void onComplete(boolean isOnline) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int id, long arg3) {
        // When the doRate preference is on, each theme tap sets rateCount to 2.
        if (this.prefs.getBoolean("doRate", false)) {
            SharedPreferences.Editor edit = this.prefs.edit();
            edit.putInt("rateCount", 2);
            edit.commit();
        }
        Intent myIntent = new Intent(StylishListOnlineThemeActivity.instance, StylishOnlineViewPagerActivity.class);
        // The grid's position doubles as the index into themes, in step with
        // ThemeGridAdapter.getItem returning the position.
        myIntent.putExtra("themeName", this.themes.get(id).name);
        // For a store url such as "details?id=abc.theme" the extra becomes "abc.theme". Without
        // any '=', indexOf gives -1 and the whole url is passed.
        String urlPack = this.themes.get(id).storeUrl;
        // the package name is the part after the first '='
        myIntent.putExtra("packName", urlPack.substring(urlPack.indexOf("=") + 1, urlPack.length()));
        startActivity(myIntent);
    }
}
