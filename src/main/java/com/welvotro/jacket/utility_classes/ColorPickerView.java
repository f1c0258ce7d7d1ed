/*
 * A square colour-wheel picker that keeps the chosen colour as an HSV triple. The centre disc is a
 * prebuilt bitmap on which angle gives hue and distance from the centre gives saturation. Around
 * it, the left half of a ring shows the current colour, and the right half is a dark-to-bright
 * gradient for choosing value. onSizeChanged derives every radius, the wheel bitmap and the ring
 * paths from the view width, so drawing depends on it having run. Touches update the triple, and
 * onDraw repaints the disc marker, the value line and a triangle pointer from it.
 */
package com.welvotro.jacket.utility_classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    private final int lineWidthSmall = 2;
    private final int lineWidthLarge = 5;
    private final int shadowSize = 10;
    private final int handleSize = 4;

    private Paint markerPaint;
    private Paint linePaint;
    private RectF outerRect;
    private RectF innerRect;
    private Path innerRingPath;
    private Path outerRingPath;
    private Path trianglePath;
    private Paint wheelPaint;
    private Bitmap wheelBitmap;
    private Paint gradientPaint;
    private Matrix rotationMatrix;
    private Paint ringPaint;
    private int edgePadding;
    private int wheelPadding;
    private int wheelRadius;
    private int triangleSize;
    private int ringWidth;
    private int outerRadius;
    private int innerRadius;
    private RectF selectorRect;
    private Paint selectorPaint;
    /**
     * Hue in degrees, then saturation and value from 0 to 1; the starting triple {0, 0, 1} is
     * white. Every read and drawing step works from this array.
     */
    private float[] hsv = {0, 0, 1};

    public ColorPickerView(Context context) {
        super(context);
        initPaints();
    }


    /**
     * Paints the hue and saturation disc once per size change. The radial gradient fades from
     * opaque white at the centre to transparent at wheelRadius and is drawn over the hues, so
     * saturation rises from 0 at the centre to 1 at the rim, as onTouchEvent assumes.
     */
    private Bitmap createHueBitmap(int width, int height) {

        Bitmap hueBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas hueCanvas = new Canvas(hueBitmap);

        // Create hue circle
        final int[] colors = new int[13];
        float h = 180f;
        final float[] hsv = {h, 1, 1};
        for (int i = 0; i < colors.length; i++) {
            // The hue follows the angle, starting at 180 degrees at the 3 o'clock position and
            // growing by 30 per stop; stop 6 is hue 0, and stop 12 comes back to 180. This matches
            // the hue onTouchEvent derives with atan2 plus 180.
            hsv[0] = (h + i * 30) % 360;
            colors[i] = Color.HSVToColor(hsv);
        }
        // Fixes the primary color to start and end at 0 and 360.
        colors[colors.length - 1] = colors[0];
        final SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2, colors, null);

        // Create Saturation circle.
        RadialGradient saturationGradient = new RadialGradient(width / 2, height / 2, wheelRadius, 0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP);

        final ComposeShader composeShader = new ComposeShader(sweepGradient, saturationGradient, PorterDuff.Mode.SRC_OVER);

        wheelPaint.setShader(composeShader);
        // wheelRadius must already be set, which onSizeChanged does before calling this.
        hueCanvas.drawCircle(width / 2, height / 2, wheelRadius, wheelPaint);

        return hueBitmap;
    }


    private void initPaints() {
        selectorPaint = new Paint();
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setStrokeWidth(lineWidthSmall);
        selectorPaint.setARGB(128, 0, 0, 0);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidthSmall);

        markerPaint = new Paint();

        wheelPaint = new Paint();
        wheelPaint.setAntiAlias(true);
        wheelPaint.setDither(true);

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setDither(true);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);

        outerRingPath = new Path();
        innerRingPath = new Path();
        trianglePath = new Path();

        outerRect = new RectF();
        innerRect = new RectF();
        selectorRect = new RectF();
    }


    /**
     * The pointer's tip sits on the outer ring edge at the value angle, and its base lies
     * triangleSize further out. It is filled with the current colour and then outlined in black.
     */
    private void drawTriangle(Canvas canvas) {
        int x = getWidth() / 2;
        int y = getHeight() / 2;

        // Value maps to an angle from -90 degrees at the top (value 0), through 0 at 3 o'clock
        // (value 0.5), to 90 degrees at the bottom (value 1), with screen y pointing down.
        double angle = (hsv[2] - 0.5f) * Math.PI;
        // fixed half-angle of the triangle marker
        double offset = Math.PI / 96;
        double angle1 = angle + offset;
        double angle2 = angle - offset;
        double x0 = outerRadius * Math.cos(angle);
        double y0 = outerRadius * Math.sin(angle);
        double x1 = (outerRadius + triangleSize) * Math.cos(angle1);
        double y1 = (outerRadius + triangleSize) * Math.sin(angle1);
        double x2 = (outerRadius + triangleSize) * Math.cos(angle2);
        double y2 = (outerRadius + triangleSize) * Math.sin(angle2);

        trianglePath.reset();
        trianglePath.moveTo((float) x0 + x, (float) y0 + y);
        trianglePath.lineTo((float) x1 + x, (float) y1 + y);
        trianglePath.lineTo((float) x2 + x, (float) y2 + y);
        trianglePath.lineTo((float) x0 + x, (float) y0 + y);

        int hsvColor = Color.HSVToColor(hsv);
        markerPaint.setColor(hsvColor);
        markerPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(trianglePath, markerPaint);

        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeJoin(Paint.Join.ROUND);
        markerPaint.setColor(Color.BLACK);
        canvas.drawPath(trianglePath, markerPaint);
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        // The bitmap is wheelRadius * 2 pixels square, so this offset centres it on the view.
        canvas.drawBitmap(wheelBitmap, centerX - wheelRadius, centerY - wheelRadius, null);

        ringPaint.setColor(Color.HSVToColor(hsv));
        canvas.drawPath(outerRingPath, ringPaint);

        // Value is forced to 1, so the gradient's middle stop is the current hue and saturation at
        // full brightness.
        float[] gradientColor = {hsv[0], hsv[1], 1};
        int color1 = Color.BLACK;
        int color2 = Color.HSVToColor(gradientColor);
        int color3 = Color.WHITE;
        // With three colours and no positions, the stops sit at 0, 0.5 and 1 of the turn. Rotated
        // by 270 degrees, black lands at the top and the full colour at the bottom, so the right
        // half-ring runs dark to bright, matching the value angles. The colour-to-white part of
        // the sweep lies over the left half, which innerRingPath does not cover.
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, new int[]{color1, color2, color3}, null);
        sweepGradient.setLocalMatrix(rotationMatrix);
        gradientPaint.setShader(sweepGradient);

        canvas.drawPath(innerRingPath, gradientPaint);

        // Hue becomes an angle on the disc and saturation a fraction of wheelRadius. Both offsets
        // are negated because the bitmap's hues start at 180 degrees; for example, hue 180 at
        // saturation 1 gives an offset of wheelRadius to the right of the centre.
        double phi = (float) Math.toRadians(hsv[0]);
        double cosphi = -Math.cos(phi) * hsv[1] * wheelRadius;
        double sinphi = -Math.sin(phi) * hsv[1] * wheelRadius;

        // The marker is a circle 7.5% of wheelRadius across, so xPos and yPos are its top-left
        // corner.
        float diameter = wheelRadius * 0.075f;
        float distance = diameter / 2.0f;
        int xPos = (int) ((int) cosphi + centerX - distance);
        int yPos = (int) ((int) sinphi + centerY - distance);
        selectorRect.set(xPos, yPos, xPos + diameter, yPos + diameter);
        canvas.drawOval(selectorRect, selectorPaint);

        // A grey with brightness 1 minus value keeps the line visible: it is white over the dark
        // top of the ring and black over the bright bottom.
        linePaint.setColor(Color.HSVToColor(new float[]{0, 0, 1f - hsv[2]}));

        double angle = (hsv[2] - 0.5f) * Math.PI;
        float x0 = (float) Math.cos(angle);
        float y0 = (float) Math.sin(angle);
        canvas.drawLine(centerX + innerRadius * x0, centerY + innerRadius * y0, centerX + outerRadius * x0, centerY + outerRadius * y0, linePaint);

        // triangleSize is 0 until onSizeChanged runs, and also for views narrower than 25 pixels,
        // since w * 4 / 100 then rounds down to 0.
        if (triangleSize > 0) {
            drawTriangle(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure modes and uses the smaller offered size for both sides, keeping the
        // view square; for example, 600 by 400 becomes 400 by 400.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(Math.min(widthSize, heightSize), Math.min(widthSize, heightSize));
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle that onSaveInstanceState builds: the colour array is restored, and
        // the wrapped parent state under "super" is passed on. Any other state goes to the parent
        // unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            hsv = bundle.getFloatArray("color");
            state = bundle.getParcelable("super");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putFloatArray("color", hsv);
        bundle.putParcelable("super", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int x = w / 2;
        int y = h / 2;

        // For example, with w = 400 the paddings are 20 and 8, the triangle is 16 and the ring is
        // 40. That gives outerRadius = 200 - 8 - 16 = 176, innerRadius = 136 and wheelRadius =
        // 116, so the wheel bitmap is 232 pixels square. Only the width is used; onMeasure keeps
        // the height equal to it.
        wheelPadding = w * 5 / 100;
        edgePadding = w * 2 / 100;
        triangleSize = w * 4 / 100;
        ringWidth = w * 10 / 100;

        outerRadius = x - edgePadding - triangleSize;
        innerRadius = outerRadius - ringWidth;
        wheelRadius = innerRadius - wheelPadding;

        outerRect.set(x - outerRadius, y - outerRadius, x + outerRadius, y + outerRadius);
        innerRect.set(x - innerRadius, y - innerRadius, x + innerRadius, y + innerRadius);

        wheelBitmap = createHueBitmap(wheelRadius * 2, wheelRadius * 2);

        // A new matrix is built on each size change, rotating 270 degrees about the centre so the
        // value gradient in onDraw starts at the top.
        rotationMatrix = new Matrix();
        rotationMatrix.preRotate(270, x, y);

        // Angles run clockwise from 3 o'clock, with 270 at the top. outerRingPath is the left half
        // and innerRingPath the right half. Both are emptied first, since a new size redraws them.
        outerRingPath.reset();
        innerRingPath.reset();
        outerRingPath.arcTo(outerRect, 270, -180);
        outerRingPath.arcTo(innerRect, 90, 180);

        innerRingPath.arcTo(outerRect, 270, 180);
        innerRingPath.arcTo(innerRect, 90, -180);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            int cx = x - getWidth() / 2;
            int cy = y - getHeight() / 2;
            double d = Math.sqrt(cx * cx + cy * cy);

            // Inside the disc, angle gives hue and distance gives saturation. For example, with
            // wheelRadius 116, a touch 58 pixels straight above the centre gives atan2 of -90
            // degrees, so hue 90 and saturation 0.5.
            if (d <= wheelRadius) {
                hsv[0] = (float) (Math.toDegrees(Math.atan2(cy, cx)) + 180f);
                hsv[1] = Math.max(0f, Math.min(1f, (float) (d / wheelRadius)));
            } else if (x >= getWidth() / 2 && d >= innerRadius) {
                double a = Math.atan2(cy, cx) / Math.PI + 0.5d;
                hsv[2] = (float) Math.max(0f, Math.min(1f, a));
            } else {
                return true;
            }
            invalidate();
            return true;
        }
        return super.onTouchEvent(e);
    }

    public void setColor(int color) {
        // Writes into the existing array and does not call invalidate, so a caller that changes
        // the colour of a view already on screen must request the redraw itself.
        Color.colorToHSV(color, hsv);
    }
}
