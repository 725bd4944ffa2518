/*
 * All instances share one cached typeface. setText reloads it through loadFont only when
 * AppSettings.selectedFont differs from the index last loaded. Any failure while loading falls
 * back to the default typeface.
 */
package harry.lib.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import harry.keyboard.stylishkeyboard.AppSettings;
import harry.lib.fragment.font.SystemFontFragment;

import java.io.File;

/** Shows its text in the font chosen on the font screen (AppSettings.selectedFont). */
public class StylishEmojiTextView extends TextView {
	/**
	 * Static, so one view's load serves every view until the selection changes.
	 */
	static int fontIndex = -1;
	static Typeface font;

	public StylishEmojiTextView(Context context) {
		super(context);
	}

	public StylishEmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The typeface of a global font index: free fonts (0 = default), system fonts, then downloaded ones. */
	static Typeface loadFont(Context context, int index) {
		try {
			int free = AppSettings.fontStyles.size();
			if (index <= 0)
				return Typeface.DEFAULT;
			if (index < free)
				return Typeface.createFromAsset(context.getAssets(), AppSettings.fontPaths.get(index));
			// fontPaths holds only the free fonts until the system list has been loaded, so it is
			// filled here on demand.
			if (AppSettings.fontPaths.size() <= free)
				SystemFontFragment.loadSystemFonts();
			int local = AppSettings.fontPaths.size();
			if (index < local)
				return Typeface.createFromFile(AppSettings.fontPaths.get(index));
			File dir = new File(AppSettings.appDataPath + "/fontFiles");
			// Indexes past the free and system fonts count into the downloaded files, oldest
			// first. For example, with 5 paths in fontPaths, index 7 picks the third downloaded
			// file.
			return Typeface.createFromFile(new File(dir, SystemFontFragment.downloadedFonts(dir)[index - local]));
		} catch (Exception e) {
			return Typeface.DEFAULT;
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (fontIndex != AppSettings.selectedFont) {
			font = loadFont(getContext(), AppSettings.selectedFont);
			fontIndex = AppSettings.selectedFont;
		}
		setTypeface(font);
		super.setText(text, type);
	}
}
