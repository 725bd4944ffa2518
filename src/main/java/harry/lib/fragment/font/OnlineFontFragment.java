/*
 * Polls every 500 ms on the main thread and rebinds the list whenever
 * StylishFontSetActivity.fontAdapter has been replaced. This lets the tab pick up an adapter that
 * is created or swapped after the view exists.
 */
package harry.lib.fragment.font;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import harry.keyboard.stylishkeyboard.R;
import harry.keyboard.stylishkeyboard.StylishFontSetActivity;

/** Downloaded and store fonts: shows the activity's fontAdapter, which it creates 2 s after start. */
public class OnlineFontFragment extends android.support.v4.app.Fragment {
	ListView list;
	Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = (ListView) inflater.inflate(R.layout.sfont_list, container, false);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Comparing by reference avoids setting the same adapter again, which would reset
				// the list's scroll position.
				if (list.getAdapter() != StylishFontSetActivity.fontAdapter)
					list.setAdapter(StylishFontSetActivity.fontAdapter);
				handler.postDelayed(this, 500);
			}
		});
		return list;
	}

	@Override
	public void onDestroyView() {
		// Stops the polling loop. Without this, the runnable would keep reposting itself and hold
		// on to the old list.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}
}
