/*
 * Stand-in for the CircularProgressBar library's CircularProgressDrawable: a ring arc drawn with
 * the set stroke width, moved on by the sweep speed each time it is drawn.
 */
package fr.castorflex.android.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CircularProgressDrawable extends Drawable
{
    private static final float SWEEP_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float sweepSpeed;
    private final float strokeWidth;
    private float startAngle;

    private CircularProgressDrawable(float sweepSpeed, float strokeWidth)
    {
        this.sweepSpeed = sweepSpeed;
        this.strokeWidth = strokeWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.CYAN);
    }

    @Override
    public void draw(Canvas canvas)
    {
        float inset = strokeWidth / 2f;
        bounds.set(getBounds());
        bounds.inset(inset, inset);
        canvas.drawArc(bounds, startAngle, SWEEP_ANGLE, false, paint);
        // The arc moves only when something else redraws it, because this stub schedules no frames
        // and does not implement Animatable, unlike the library's drawable, which animates itself
        // after start().
        startAngle = (startAngle + 6f * sweepSpeed) % 360f;
    }

    @Override
    public void setAlpha(int alpha)
    {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder
    {
        private float sweepSpeed = 1f;
        private float strokeWidth;

        public Builder(Context context)
        {
            strokeWidth = 4f * context.getResources().getDisplayMetrics().density;
        }

        public Builder sweepSpeed(float sweepSpeed)
        {
            this.sweepSpeed = sweepSpeed;
            return this;
        }

        public Builder strokeWidth(float strokeWidth)
        {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public CircularProgressDrawable build()
        {
            return new CircularProgressDrawable(sweepSpeed, strokeWidth);
        }
    }
}
