/*
 * setProgress clamps the value and invalidates the view. onDraw sizes everything from the smaller
 * side of the view, so the ring stays round in a view that is not square.
 */
package harry.lib.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring with its progress arc (from 12 o'clock, clockwise) and the percentage in the middle. */
public class DonutProgress extends View {
	int progress;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	RectF ring = new RectF();

	public DonutProgress(Context context) {
		super(context);
	}

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Clamped to 0..100: 150 draws as 100, and -5 draws as 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight()), stroke = size / 10, x = getWidth() / 2f, y = getHeight() / 2f;
		// Inset by half the stroke so the thick line stays inside the view. For example, a 200x300
		// view gives size 200, stroke 20 and a ring from (10, 60) to (190, 240).
		ring.set(x - size / 2 + stroke / 2, y - size / 2 + stroke / 2, x + size / 2 - stroke / 2, y + size / 2 - stroke / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0xFFDDDDDD);
		canvas.drawOval(ring, paint);
		paint.setColor(0xFF4285F4);
		// 3.6 degrees per percent: 25 sweeps 90 degrees, ending at 3 o'clock.
		canvas.drawArc(ring, -90, progress * 3.6f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 5);
		paint.setTextAlign(Paint.Align.CENTER);
		// Shifts the baseline by half of ascent plus descent, so the text's vertical middle sits
		// on the center.
		canvas.drawText(progress + "%", x, y - (paint.ascent() + paint.descent()) / 2, paint);
	}
}
