/*
 * Draws a 270-degree track arc, with a progress arc over it and a text in its middle, centred in
 * the view, and turns touches into progress from their angle around the centre. Both setProgress
 * and touches go through updateProgress, which clamps the value to 0..max, tells the listener with
 * fromUser marking touches, and redraws. A touch down tells the listener tracking has started and
 * then sets progress just as a move does; up or cancel tells it tracking has stopped.
 */
package com.privolix.android.windchill;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar drawn as an arc that is open at the bottom, with its progress over it and a short text
 * in its middle. A touch or drag on it sets the progress from the angle.
 */
public class SeekArc extends View {

    // Angles run clockwise from three o'clock, so the arc starts at the lower left.
    private static final float START_ANGLE = 135;
    /**
     * 135 + 270 = 405, which is 45 degrees, so the arc ends at the lower right and leaves a
     * 90-degree gap centred on six o'clock.
     */
    private static final float SWEEP_ANGLE = 270;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * The arc spans 0..max, so progress maps to sweep as progress / max of 270 degrees.
     */
    private int max = 100;
    private int progress;
    private String msg = "";
    private OnSeekArcChangeListener listener;

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(10 * density);
        trackPaint.setColor(0xFFCCCCCC);
        // This copies the stroke style and width, so only the colour sets the two arcs apart.
        progressPaint.set(trackPaint);
        progressPaint.setColor(0xFF1A3A7A);
        textPaint.setTextSize(20 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF000000);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public void setMSG(String msg) {
        this.msg = msg;
        invalidate();
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    private void updateProgress(int value, boolean fromUser) {
        // With max 100, a value of 150 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(value, max));
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // fall through: the touch itself sets the progress
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        // Any other action is left to View's own handling.
        return super.onTouchEvent(event);
    }

    private void updateFromTouch(float x, float y) {
        // Screen y grows downward, so the angle runs clockwise: -90 is straight up, and the range
        // is -180..180.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Java's % keeps the sign of its left side, so 720 is added to keep it positive: the
        // lowest value, -180 - 135 = -315, becomes 405. A touch straight up gives (-90 - 135 +
        // 720) % 360 = 135, half of 270, so with max 199 it rounds 99.5 to 100.
        double along = (angle - START_ANGLE + 720) % 360;
        // Values from 270 to 360 lie in the gap. The midpoint is 315: 300 goes to 270, the top
        // end, and 330 goes to 0.
        if (along > SWEEP_ANGLE) {
            // A touch in the gap at the bottom goes to the nearer end of the arc.
            along = along < (360 + SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        updateProgress((int) Math.round(along / SWEEP_ANGLE * max), true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc is inset by one stroke width, so its thick line is not cut off at the view's
        // edges.
        float inset = trackPaint.getStrokeWidth();
        // Takes the smaller side, so the arc stays circular in a view that is not square.
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        arcRect.set(left, top, left + size, top + size);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // This keeps a max of 0 from dividing by zero; only the track is drawn then.
        if (max > 0) {
            canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * progress / max, false, progressPaint);
        }
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the text is centred vertically. With ascent -18 and descent 5, it
        // moves down 6.5.
        canvas.drawText(msg, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
