/*
 * An ImageView that draws with rounded corners. It renders itself into an offscreen ARGB bitmap,
 * erases the four corner slivers with a DST_OUT paint, and copies the bitmap to the real canvas.
 * The corner radii are in pixels, default to 10 on each axis, and can be changed with setRound.
 */
package com.netease.mpay.oversea.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {

	private Paint cornerPaint;
	private Paint bitmapPaint;
	/**
	 * Each corner arc is a quarter of an ellipse whose bounding box measures 2·radiusX by
	 * 2·radiusY.
	 */
	private int radiusX = 10;
	private int radiusY = 10;

	public RoundImageView(Context context) {
		super(context);
		init(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		cornerPaint = new Paint();
		cornerPaint.setColor(0xffffffff);
		cornerPaint.setAntiAlias(true);
		// DST_OUT erases whatever the corner paths cover
		cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		bitmapPaint = new Paint();
		bitmapPaint.setXfermode(null);
	}

	/**
	 * The path goes from (0, radiusY) to the corner, across to (radiusX, 0), then arcs from the
	 * oval's top point -90° counter-clockwise to its left point (0, radiusY). Closing it leaves
	 * only the area outside the curve, which DST_OUT clears. With the default 10/10, the arc box
	 * is (0,0)-(20,20).
	 */
	private void drawTopLeft(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0, radiusY);
		path.lineTo(0, 0);
		path.lineTo(radiusX, 0);
		path.arcTo(new RectF(0, 0, radiusX * 2, radiusY * 2), -90, -90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	/**
	 * The other three corners mirror the top-left path against the view's height and width, with
	 * start and sweep angles that trace the matching quarter of the oval.
	 */
	private void drawBottomLeft(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0, getHeight() - radiusY);
		path.lineTo(0, getHeight());
		path.lineTo(radiusX, getHeight());
		path.arcTo(new RectF(0, getHeight() - radiusY * 2, radiusX * 2, getHeight()), 90, 90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	private void drawBottomRight(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth() - radiusX, getHeight());
		path.lineTo(getWidth(), getHeight());
		path.lineTo(getWidth(), getHeight() - radiusY);
		path.arcTo(new RectF(getWidth() - radiusX * 2, getHeight() - radiusY * 2, getWidth(), getHeight()), 0, 90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	private void drawTopRight(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth(), radiusY);
		path.lineTo(getWidth(), 0);
		path.lineTo(getWidth() - radiusX, 0);
		path.arcTo(new RectF(getWidth() - radiusX * 2, 0, getWidth(), radiusY * 2 + 0), -90, 90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	@Override
	public void draw(Canvas canvas) {
		if (getWidth() <= 0 || getHeight() <= 0) {
			super.draw(canvas);
			return;
		}
		// Render offscreen, cut the corners, then copy the result to the real canvas
		Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// super.draw paints the background, the image and anything drawn over them into the
		// bitmap, so the corner cuts apply to all of them.
		super.draw(c);

		drawTopLeft(c);
		drawBottomLeft(c);
		drawTopRight(c);
		drawBottomRight(c);

		// bitmapPaint has no xfermode, so the bitmap composites normally and the cleared corners
		// let the parent show through.
		canvas.drawBitmap(b, 0, 0, bitmapPaint);
		// A new bitmap is allocated on every draw and released right after it is copied.
		b.recycle();
	}

	/**
	 * Takes the y radius first, then x. It does not invalidate, so the new radii show at the next
	 * draw.
	 */
	public void setRound(int y, int x) {
		radiusX = x;
		radiusY = y;
	}

}
