/*
 * The grid shows one thumbnail per theme folder in assets. Tapping a theme opens a dialog grid of
 * all its images. Choosing an image stores its asset path, marks it in the dialog and marks the
 * theme's thumbnail in the main grid. At start, the selected theme is found again by matching the
 * stored path's folder prefix.
 */
package harry.lib.online;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import harry.keyboard.stylishkeyboard.AppSettings;
import harry.keyboard.stylishkeyboard.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Themes shipped in assets/themes/<theme>/ (the first image is the thumbnail). Opening one shows its
 * images; the chosen image's asset path is kept as "selectedTheme".
 */
public class OfflineThemeFragment extends android.support.v4.app.Fragment implements AdapterView.OnItemClickListener {
	/**
	 * themes and items are parallel lists: themes.get(i) is the folder name for items.get(i), so a
	 * grid position indexes both. They grow together in onCreateView.
	 */
	ArrayList<String> themes = new ArrayList<String>();
	ArrayList<ThemeItem> items = new ArrayList<ThemeItem>();
	ThemeAdapter themeAdapter;
	SharedPreferences prefs;

	/**
	 * Returns the asset paths of a theme's files in listing order. A failed listing yields an
	 * empty list, which onCreateView treats as no theme.
	 */
	ArrayList<String> images(String theme) {
		ArrayList<String> paths = new ArrayList<String>();
		try {
			for (String name : getActivity().getAssets().list("themes/" + theme))
				paths.add("themes/" + theme + "/" + name);
		} catch (IOException e) {
		}
		return paths;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		prefs = getActivity().getSharedPreferences(AppSettings.prefsName, Context.MODE_PRIVATE);
		View rootView = inflater.inflate(R.layout.sonline_frag, container, false);
		String selected = prefs.getString("selectedTheme", ""), selectedUrl = null;
		try {
			for (String name : getActivity().getAssets().list("themes")) {
				// first path segment: some asset managers list nested files ("blue/1.png")
				String theme = name.split("/")[0];
				ArrayList<String> paths = images(theme);
				// Skips empty folders and folders already added, since a nested listing can repeat
				// a folder: "blue/1.png" and "blue/2.png" both map to "blue".
				if (paths.isEmpty() || themes.contains(theme))
					continue;
				String url = "file:///android_asset/" + paths.get(0);
				themes.add(theme);
				items.add(new ThemeItem(url, true));
				// The trailing slash stops theme "blue" from matching a stored path under
				// "blueSky".
				if (selected.startsWith("themes/" + theme + "/"))
					selectedUrl = url;
			}
		} catch (IOException e) {
		}
		themeAdapter = new ThemeAdapter(getActivity(), items, selectedUrl);
		GridView grid = (GridView) rootView.findViewById(R.id.gridView1);
		grid.setAdapter(themeAdapter);
		grid.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// The images are listed again on each tap, so the dialog shows the folder's current
		// contents in the same order as the paths it saves.
		final ArrayList<String> paths = images(themes.get(position));
		final SubThemeAdapter adapter = new SubThemeAdapter(getActivity(), paths,
				prefs.getString("selectedTheme", ""), false, getActivity().getPackageName());
		GridView grid = new GridView(getActivity());
		grid.setId(R.id.gridView1);
		grid.setNumColumns(2);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// commit writes the choice synchronously before the two grids are updated to show
				// it.
				prefs.edit().putString("selectedTheme", paths.get(pos)).commit();
				adapter.setSelectedName(paths.get(pos));
				// position belongs to the outer tap, so the thumbnail marked is the one for the
				// theme whose dialog is open.
				themeAdapter.setSelectedTheme(items.get(position).url);
			}
		});
		Dialog dialog = new Dialog(getActivity());
		dialog.setTitle(themes.get(position));
		dialog.setContentView(grid);
		dialog.show();
	}
}
