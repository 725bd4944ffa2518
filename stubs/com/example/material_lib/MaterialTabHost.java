// Stand-in for an outside material tab-strip library (the strip); not the real library.
// A horizontal row of equally wide tabs; the first tab starts selected.
package com.example.material_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.List;

public class MaterialTabHost extends LinearLayout {
	private final List<MaterialTab> tabs = new ArrayList<>();
	private int selected = -1;

	public MaterialTabHost(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public MaterialTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public MaterialTab newTab() {
		return new MaterialTab(getContext());
	}

	public void addTab(final MaterialTab tab) {
		tab.position = tabs.size();
		tabs.add(tab);
		addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		tab.view.setOnClickListener(v -> onTabClicked(tab));
		if (selected < 0)
			selected = 0;
		tab.setHighlighted(tab.position == selected);
	}

	public void setSelectedNavigationItem(int position) {
		if (position < 0 || position >= tabs.size())
			return;
		selected = position;
		for (MaterialTab t : tabs)
			t.setHighlighted(t.position == selected);
	}

	private void onTabClicked(MaterialTab tab) {
		if (tab.position == selected) {
			if (tab.listener != null)
				tab.listener.onTabReselected(tab);
			return;
		}
		MaterialTab old = selected >= 0 && selected < tabs.size() ? tabs.get(selected) : null;
		setSelectedNavigationItem(tab.position);
		if (old != null && old.listener != null)
			old.listener.onTabUnselected(old);
		if (tab.listener != null)
			tab.listener.onTabSelected(tab);
	}
}
