/*
 * A custom view that, on each invalidate, draws a grey ring, an arc for progress and a short
 * radial tick for markerProgress. Both setters store the value and request a redraw, which lets
 * ObjectAnimator drive the "progress" property through setProgress.
 */
package com.valtenex.smoke.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with the arc of its progress (0 to 1, drawn full from 1 on) and a marker.
 */
public class CircularProgressbar extends View {
    private static final float STROKE = 24f;

    private float progress;
    private float markerProgress;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircularProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(STROKE);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(STROKE);
        progressPaint.setColor(Color.parseColor("#e33b29"));
        markerPaint.setStrokeWidth(STROKE / 3);
        markerPaint.setColor(Color.DKGRAY);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMarkerProgress(float markerProgress) {
        this.markerProgress = markerProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The diameter is the smaller side minus one stroke width, so the stroke, half of which
        // lies outside the path, stays inside the view. For example, a 300x200 view gives a 176
        // square at (62, 12).
        float size = Math.min(getWidth(), getHeight()) - STROKE;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        bounds.set(left, top, left + size, top + size);
        canvas.drawOval(bounds, ringPaint);
        // The arc starts at -90 degrees (the top) and sweeps clockwise. Progress 0.25 sweeps 90
        // degrees to the right side, and values above 1 are clamped to a full circle.
        canvas.drawArc(bounds, -90, 360 * Math.min(progress, 1f), false, progressPaint);

        double angle = Math.toRadians(360 * markerProgress - 90);
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        float r = size / 2;
        // The tick runs along the marker angle, from one stroke inside the radius to one stroke
        // outside, so it crosses the ring.
        canvas.drawLine(cx + (float) Math.cos(angle) * (r - STROKE), cy + (float) Math.sin(angle) * (r - STROKE),
                cx + (float) Math.cos(angle) * (r + STROKE), cy + (float) Math.sin(angle) * (r + STROKE), markerPaint);
    }
}
