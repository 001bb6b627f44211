/*
 * Draws the float logo and, on request, a red dot on it. While attached to a window it registers
 * with FloatManager, so FloatManager.showRedTotal can reach it without holding it past detach.
 */
package com.dropbox.mfsdk.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 浮窗Logo: the logo image with a red dot in its top corner, on the left or the right side.
 */
public class LogoImageView extends ImageView {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isShowDot;
    /**
     * False by default, so the dot starts in the left corner.
     */
    private boolean dotRight;

    public LogoImageView(Context context) {
        this(context, null);
    }

    public LogoImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LogoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotPaint.setColor(Color.RED);
    }

    /**
     * Each setter invalidates the view, so onDraw repaints with the new state at once.
     */
    public void setIsShowDot(boolean show) {
        isShowDot = show;
        invalidate();
    }

    public void setLogoLeftDot() {
        dotRight = false;
        invalidate();
    }

    public void setLogoRightDot() {
        dotRight = true;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers on attach. On detach, removeLogo clears the reference only while this view is
        // still the registered one, so a newer logo is kept.
        FloatManager.getInstance().setLogo(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FloatManager.getInstance().removeLogo(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShowDot) {
            // The radius is an eighth of the width, and the centre sits r in from the top and from
            // the chosen side, so the dot touches both edges. For a 96 px logo, r is 12 and the
            // centre is (12,12) or (84,12).
            float r = getWidth() / 8f;
            canvas.drawCircle(dotRight ? getWidth() - r : r, r, r, dotPaint);
        }
    }
}
