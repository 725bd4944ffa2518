// Stand-in for an outside material tab-strip library (one tab, shown as a TextView); not the real library.
package com.example.material_lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

public class MaterialTab {
	static final int SELECTED_BG = Color.rgb(0x21, 0x21, 0x21);
	static final int UNSELECTED_BG = Color.rgb(0x42, 0x42, 0x42);
	static final int UNSELECTED_TEXT = Color.rgb(0xBD, 0xBD, 0xBD);

	final TextView view;
	MaterialTabListener listener;
	int position = -1;

	MaterialTab(Context context) {
		view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setSingleLine(true);
		setHighlighted(false);
	}

	public MaterialTab setText(CharSequence text) {
		view.setText(text);
		return this;
	}

	public MaterialTab setTabListener(MaterialTabListener listener) {
		this.listener = listener;
		return this;
	}

	public int getPosition() {
		return position;
	}

	void setHighlighted(boolean selected) {
		view.setSelected(selected);
		view.setBackgroundColor(selected ? SELECTED_BG : UNSELECTED_BG);
		view.setTextColor(selected ? Color.WHITE : UNSELECTED_TEXT);
		view.setTypeface(Typeface.DEFAULT, selected ? Typeface.BOLD : Typeface.NORMAL);
	}
}
