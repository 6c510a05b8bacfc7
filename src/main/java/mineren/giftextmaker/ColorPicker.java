/*
 * Draws a fully saturated hue gradient over the top 75% of the view's height and fills the bottom
 * quarter with the current colour. A down or move touch inside the gradient band maps its
 * horizontal position to a hue and makes that the current colour, which redraws the view. getColor
 * reads the current colour back.
 */
package mineren.giftextmaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue spectrum across the top three quarters and the current colour below it. Touching the
 * spectrum picks the colour under the finger.
 */
public class ColorPicker extends View {

    private static final int[] SPECTRUM = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};
    /** The part of the height, from the top, that the spectrum takes. */
    private static final float SPECTRUM_PART = 0.75f;

    private final Paint spectrumPaint = new Paint();
    private final Paint colorPaint = new Paint();
    private int color;

    public ColorPicker(Context context) {
        super(context);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilt on every size change so the gradient spans exactly the new width; before the
        // first layout the paint has no shader.
        spectrumPaint.setShader(new LinearGradient(0, 0, w, 0, SPECTRUM, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float spectrumBottom = getHeight() * SPECTRUM_PART;
        canvas.drawRect(0, 0, getWidth(), spectrumBottom, spectrumPaint);
        colorPaint.setColor(color);
        canvas.drawRect(0, spectrumBottom, getWidth(), getHeight(), colorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean picking = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        if (picking && getWidth() > 0 && event.getY() < getHeight() * SPECTRUM_PART) {
            // Clamped to 0..1 because a move can leave the view's edges. Example: x at a third of
            // the width gives hue 120, which HSVToColor at full saturation and value turns into
            // pure green.
            float fraction = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
            setColor(Color.HSVToColor(new float[]{fraction * 360f, 1f, 1f}));
        }
        // Returns true even for touches it ignores, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }
}
