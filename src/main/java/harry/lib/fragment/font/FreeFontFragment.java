/*
 * Inflates the shared font list layout and fills it with a FontAdapter over
 * AppSettings.fontStyles, tagged "free". The system and online tabs use the same layout.
 */
package harry.lib.fragment.font;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import harry.keyboard.stylishkeyboard.AppSettings;
import harry.keyboard.stylishkeyboard.R;
import harry.lib.adapter.FontAdapter;

/** The fonts shipped in assets/fonts (AppSettings.fontStyles, row 0 = default typeface). */
public class FreeFontFragment extends android.support.v4.app.Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = (ListView) inflater.inflate(R.layout.sfont_list, container, false);
		// A new adapter is built on each onCreateView, so the list reflects fontStyles at that
		// moment.
		list.setAdapter(new FontAdapter(getActivity(), AppSettings.fontStyles, "free"));
		return list;
	}
}
