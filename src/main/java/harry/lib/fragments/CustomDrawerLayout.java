/*
 * Measures this drawer layout as if the parent gave exact limits: the sizes passed in are kept,
 * but their measure mode is always replaced with EXACTLY.
 */
package harry.lib.fragments;

import android.content.Context;
import android.util.AttributeSet;

public class CustomDrawerLayout extends android.support.v4.widget.DrawerLayout {

	public CustomDrawerLayout(Context context) {
		super(context);
	}

	public CustomDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A wrap_content parent passing AT_MOST 1080 wide is treated as EXACTLY 1080, and
		// UNSPECIFIED with size 0 becomes EXACTLY 0, so the drawer fills whatever size it is
		// offered.
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
	}

}
