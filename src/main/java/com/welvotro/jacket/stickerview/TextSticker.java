/*
 * Draws a text label as a sticker: a background drawable fills the sticker's bounds, and a
 * StaticLayout of the text is drawn centred vertically over it, both under the sticker's matrix.
 * The sticker's size comes from the drawable's intrinsic size, and the text area is fixed to that
 * size at construction. Changes to the text and alignment reach the screen only through fitText.
 * fitText must also run before the first draw, because it alone builds the layout that draw uses.
 * fitText shrinks the text until it fits the area, and adds an ellipsis if even the smallest size
 * overflows.
 */
package com.welvotro.jacket.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.welvotro.jacket.R;

public class TextSticker extends Sticker {
    private final Context context;
    private final TextPaint textPaint;
    /**
     * Bounds given to the background drawable on every draw; set once from the drawable's
     * intrinsic size.
     */
    private final Rect realBounds;
    /**
     * Kept only so getTypeface can report it; the paint holds the typeface that is actually
     * applied.
     */
    Typeface typeface;
    /**
     * Lower limit for fitText's shrinking, 6sp converted to pixels.
     */
    private  float minTextSize;
    /**
     * Area the text is wrapped and fitted into; the constructor sets it to the sticker's full
     * size.
     */
    private final Rect textRect;
    private Drawable drawable;
    private String text;
    /**
     * Built only by fitText; draw reads it without a null check.
     */
    private StaticLayout staticLayout;
    private Layout.Alignment alignment;
    /**
     * The requested size. fitText starts its search from here and never writes the shrunk size
     * back, so each call begins again from this value.
     */
    private float textSize;
    private float spacingMultiplier = 1.0f;
    private float spacingAdd = 0.0f;
    int textColor;
    boolean isFlippedX = false , isFlippedY = false , isLocked = false;

    public TextSticker(@NonNull Context context) {
        this(context, null);
    }

    public TextSticker(@NonNull final Context context, final Drawable drawable) {
        this.context = context;
        this.drawable = drawable;

        // The fallback must be in place before realBounds and textRect are built below, since
        // getWidth and getHeight read the drawable.
        if (drawable == null) {
            this.drawable = ContextCompat.getDrawable(context, R.drawable.sticker_transparent_background);
        }

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        realBounds = new Rect(0, 0, getWidth(), getHeight());
        textRect = new Rect(0, 0, getWidth(), getHeight());
        // For example, at scaledDensity 2 the minimum is 12px and the starting size is 64px.
        minTextSize = spToPx(6);
        textSize = spToPx(32);
        alignment = Layout.Alignment.ALIGN_CENTER;
        textPaint.setTextSize(textSize);
    }

    private float spToPx(final float sp) {
        // Uses the font-scaled density, so the user's text-size setting is included; for example,
        // 32sp at scaledDensity 3 gives 96px.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Returns the wrapped height of the text at this width and size. As a side effect it leaves
     * the field paint at that size; fitText overwrites it at the end with the size it chose.
     */
    protected int measureHeight(final CharSequence text, final int widthSize, float textSize) {
        // set textSize
        textPaint.setTextSize(textSize);
        StaticLayout staticLayout = new StaticLayout(text, textPaint, widthSize, Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, true);
        return staticLayout.getHeight();
    }

    @NonNull
    public TextSticker setTextSize(float size) {
        textPaint.setTextSize(size);
        // Reads the size back from the paint, so textSize matches what the paint accepted.
        textSize = textPaint.getTextSize();
        return this;
    }

    @NonNull
    public TextSticker setTextColor(@ColorInt int color) {
        textColor = color;
        textPaint.setColor(color);
        return this;
    }

    @NonNull
    public TextSticker setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        this.typeface = typeface;
        return this;
    }

    @NonNull
    public TextSticker setAlignment(@NonNull Layout.Alignment alignment) {
        // Only stored; it is applied when fitText next builds the layout.
        this.alignment = alignment;
        return this;
    }

    @NonNull
    public TextSticker setText(@Nullable String text) {
        // Only stored; the drawn text changes when fitText next rebuilds the layout, which may
        // also replace this text with an ellipsized copy.
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }


    @Override
    public void draw(@NonNull Canvas canvas) {
        Matrix matrix = getMatrix();
        // The background is drawn in its own save and restore, so the text pass starts again from
        // the untransformed canvas and applies the matrix once.
        canvas.save();
        canvas.concat(matrix);
        if (drawable != null) {
            drawable.setBounds(realBounds);
            drawable.draw(canvas);
        }
        canvas.restore();

        canvas.save();
        canvas.concat(matrix);
        // When the text area spans the full width, the layout is centred vertically in the
        // sticker; otherwise it is placed at the area's left edge and centred in the area's
        // height. For example, a height of 200 and a layout height of 80 give a downward shift of
        // 60; integer division drops any half pixel.
        if (textRect.width() == getWidth()) {
            canvas.translate(0, getHeight() / 2 - staticLayout.getHeight() / 2);
        } else {
            canvas.translate(textRect.left, textRect.top + textRect.height() / 2 - staticLayout.getHeight() / 2);
        }
        staticLayout.draw(canvas);
        canvas.restore();
    }

    public int getTextColor() {
        return textColor;
    }

    public Typeface getTypeface(){
        return typeface;
    }

    @NonNull
    public TextSticker fitText() {
        final int realTextViewHeight = textRect.height();
        final int textRectWidth = textRect.width();

        String textString = getText();

        // There is nothing to fit for missing or empty text, or for a non-positive area or size.
        // The layout is then left as it was, which is null if fitText never got past this check.
        if (textString == null || textString.length() <= 0 || realTextViewHeight <= 0 || textRectWidth <= 0 || textSize <= 0) {
            return this;
        }

        float lowerTextSize = minTextSize;
        float currentTextSize = textSize;

        int textHeight = measureHeight(textString, textRectWidth, currentTextSize);

        // Steps down 2px at a time, clamped at the minimum. For example, starting at 64px with a
        // minimum of 12px, it tries 62, 60 and so on until the height fits or 12 is reached.
        while ((textHeight > realTextViewHeight) && currentTextSize > lowerTextSize) {
            currentTextSize = Math.max(currentTextSize - 2, lowerTextSize);
            textHeight = measureHeight(textString, textRectWidth, currentTextSize);
        }

        // The text is still too tall at the minimum size, so it is cut to the lines that fit and
        // ended with an ellipsis.
        if (currentTextSize == lowerTextSize && textHeight > realTextViewHeight) {
            // This local copy shadows the field, so measuring here leaves the field paint
            // untouched.
            TextPaint textPaint = new TextPaint(this.textPaint);
            textPaint.setTextSize(currentTextSize);
            StaticLayout layout = new StaticLayout(textString, textPaint, textRectWidth, Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, false);
            if (layout.getLineCount() > 0) {
                // getLineForVertical gives the line crossing the area's bottom edge, so the line
                // before it is the last one shown whole. The result is -1 when the first line
                // already crosses, and then nothing is cut.
                int lastLine = layout.getLineForVertical(realTextViewHeight) - 1;
                if (lastLine >= 0) {
                    int start = layout.getLineStart(lastLine);
                    int end = layout.getLineEnd(lastLine);
                    float lineWidth = layout.getLineWidth(lastLine);
                    float ellipseWidth = textPaint.measureText("…");

                    // Drops characters from the end of that line until its width plus the ellipsis
                    // fits the area width.
                    while (textRectWidth < (lineWidth + ellipseWidth)) {
                        --end;
                        lineWidth = textPaint.measureText(textString.subSequence(start, end + 1).toString());
                    }
                    // Keeps everything before end and appends the ellipsis; the text field now
                    // holds the shortened string.
                    setText(textString.subSequence(0, end) + "…");
                }
            }
        }

        // The field paint gets the chosen size; textSize itself is not changed.
        textPaint.setTextSize(currentTextSize);
        // Lays out the text field rather than textString, so an ellipsized replacement is what
        // gets drawn. Unlike measureHeight, this layout uses the chosen alignment.
        staticLayout = new StaticLayout(text, textPaint, textRect.width(), alignment, spacingMultiplier, spacingAdd, true);

        return this;
    }

    @NonNull
    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getWidth() {
        // Both dimensions are read from the drawable on each call.
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void release() {
        super.release();
        if (drawable != null) {
            drawable = null;
        }
    }
}
