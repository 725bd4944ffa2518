/*
 * Provides the middle of the global font index. loadSystemFonts appends the device's font paths to
 * AppSettings.fontPaths after the free fonts, and downloadedFonts orders the files that come after
 * them. The view stores the free and system counts on the activity before building its list, so
 * the counts match what loadSystemFonts has just written.
 */
package harry.lib.fragment.font;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import harry.keyboard.stylishkeyboard.AppSettings;
import harry.keyboard.stylishkeyboard.R;
import harry.keyboard.stylishkeyboard.StylishFontSetActivity;
import harry.lib.adapter.FontAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/** The device's font files. Global font indexes: free fonts, then these, then the downloaded ones. */
public class SystemFontFragment extends android.support.v4.app.Fragment {
	public static String fontsDir = "/system/fonts";

	/**
	 * Lists the font files of fontsDir by name and puts their paths in AppSettings.fontPaths right
	 * after the free fonts (replacing any listed before), so fontPaths.get(i) serves every free and
	 * system index. Returns their names without extension.
	 */
	public static ArrayList<String> loadSystemFonts() {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> paths = AppSettings.fontPaths;
		// Clearing the sublist cuts fontPaths back to the free fonts in place, so repeated calls
		// do not append duplicates. For example, with 3 free fonts and 10 paths, entries 3 through
		// 9 are removed.
		paths.subList(AppSettings.fontStyles.size(), paths.size()).clear();
		String[] files = new File(fontsDir).list();
		// list() gives null for a missing or unreadable directory. fontPaths then holds only the
		// free fonts, and the returned list is empty.
		if (files == null)
			return names;
		// Sorting by name gives the same order on every call, so a global index maps to the same
		// file each time.
		Arrays.sort(files);
		for (String file : files)
			if (file.toLowerCase().matches(".+\\.(ttf|otf|ttc)")) {
				names.add(file.substring(0, file.lastIndexOf(".")));
				paths.add(fontsDir + "/" + file);
			}
		return names;
	}

	/** The downloaded font files of dir, oldest first: a new download is listed after the others. */
	public static String[] downloadedFonts(final File dir) {
		String[] files = dir.list();
		Arrays.sort(files, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Orders by lastModified, ascending. The sort is stable, so files with equal times
				// keep the order that dir.list() returned.
				return Long.valueOf(new File(dir, a).lastModified()).compareTo(new File(dir, b).lastModified());
			}
		});
		return files;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ArrayList<String> names = loadSystemFonts();
		// FontAdapter's offsets: system rows start after the free fonts, downloaded ones after these
		StylishFontSetActivity activity = (StylishFontSetActivity) getActivity();
		activity.freeFontCount = AppSettings.fontStyles.size();
		activity.systemFontCount = names.size();
		ListView list = (ListView) inflater.inflate(R.layout.sfont_list, container, false);
		list.setAdapter(new FontAdapter(activity, names, "system"));
		return list;
	}
}
