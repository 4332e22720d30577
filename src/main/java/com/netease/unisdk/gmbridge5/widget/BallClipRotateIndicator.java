/*
 * Draws a spinning, pulsing three-quarter ring as a loading indicator. onCreateAnimators builds
 * two endless 750 ms animators whose listeners write scaleFloat and degrees, and draw reads both
 * fields to transform the canvas before stroking the arc.
 */
package com.netease.unisdk.gmbridge5.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

public class BallClipRotateIndicator extends Indicator {
    float degrees;
    float scaleFloat = 1.0f;

    @Override
    public void draw(Canvas canvas, Paint paint) {

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        float radius = getWidth() / 2;
        float radiusY = getHeight() / 2;
        // Moves the origin to the centre so scaling and rotation pivot there. With 100 by 100
        // bounds, the arc box becomes -38..38 on each axis after the 12-unit inset, which keeps
        // the 3-wide stroke inside the bounds.
        canvas.translate(radius, radiusY);
        canvas.scale(scaleFloat, scaleFloat);
        canvas.rotate(degrees);

        canvas.drawArc(
                new RectF(
                        -radius + 12,
                        -radiusY + 12,
                        radius - 12,
                        radiusY - 12
                ),
                -45, 270, false, paint);

    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // The keyframes are evenly spaced, so the ring shrinks to 0.6, then to 0.5, then regrows
        // to 1, taking 250 ms for each step, and repeat count -1 loops this forever.
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.6f, 0.5f, 1);
        scaleAnim.setDuration(750);
        scaleAnim.setRepeatCount(-1);
        addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleFloat = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        // This has the same 750 ms period as the scale animator, so each pulse matches one full
        // turn, 180 degrees per 375 ms.
        ValueAnimator degreeAnim = ValueAnimator.ofFloat(0, 180, 360);
        degreeAnim.setDuration(750);
        degreeAnim.setRepeatCount(-1);
        addUpdateListener(degreeAnim, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                degrees = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animators.add(scaleAnim);
        animators.add(degreeAnim);
        return animators;
    }
}
