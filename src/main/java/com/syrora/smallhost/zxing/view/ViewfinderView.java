/*
 * Draws the scanner overlay above the preview. onSizeChanged places a centred square in frame;
 * onDraw shades the four bands around it, draws L-shaped corner marks and moves a laser bar down
 * that jumps back to the top once it passes the bottom. Each drawn frame schedules a redraw of the
 * square 20 ms later, so the bar keeps moving while the view is drawn. drawViewfinder and a size
 * change both send the bar back to the top.
 */
package com.syrora.smallhost.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.syrora.dorsavan.R;

/**
 * Drawn over the camera preview: darkens everything outside a centred square, marks the square's
 * corners and moves a scan line through it.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY_MS = 20L;
	private static final int LINE_STEP_PX = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;
	private final Rect frame = new Rect();
	/**
	 * -1 lies above any frame top, so the next draw starts the bar at frame.top.
	 */
	private int lineTop = -1;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		frameColor = getResources().getColor(R.color.viewfinder_frame);
		laserColor = getResources().getColor(R.color.viewfinder_laser);
	}

	/** Redraws the finder, e.g. when scanning (re)starts. */
	public void drawViewfinder() {
		lineTop = -1;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The square takes five eighths of the shorter side.
		int side = Math.min(w, h) * 5 / 8;
		int left = (w - side) / 2;
		int top = (h - side) / 2;
		frame.set(left, top, left + side, top + side);
		lineTop = -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Before the first size change the rect is empty; nothing is drawn and no redraw is
		// scheduled.
		if (frame.isEmpty()) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		paint.setColor(maskColor);
		// Top and bottom bands span the full width; the side strips only cover the square's
		// height, so the bands never overlap.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// For a 675 px square: corner 67 px and thick max(4, 8) = 8 px.
		int corner = frame.width() / 10;
		int thick = Math.max(4, frame.width() / 80);
		paint.setColor(frameColor);
		canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
		canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

		// Also catches the -1 reset. With a 675 px square the bar needs 112 steps of 6 px to pass
		// frame.bottom - thick, about 2.2 s at 20 ms per frame plus drawing time.
		if (lineTop < frame.top || lineTop > frame.bottom - thick) {
			lineTop = frame.top;
		} else {
			lineTop += LINE_STEP_PX;
		}
		paint.setColor(laserColor);
		// The bar is thick/2 + 1 high (5 px for thick 8) and inset by thick so it lies between the
		// corner marks.
		canvas.drawRect(frame.left + thick, lineTop, frame.right - thick, lineTop + thick / 2 + 1, paint);

		// Only the square is invalidated, so the mask bands are not redrawn every frame.
		postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
	}
}
