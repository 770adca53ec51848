/*
 * A TextView that loads the Gotham Rounded Medium asset font at construction and, when showLine is
 * on, paints a short horizontally centered line under each line of text. Color, stroke width and
 * offset come from XML attributes once, at construction; length and visibility are set in code
 * afterward. The line is painted before the text, so glyphs draw over it.
 */
package com.renvara.momentprocamera.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.renvara.momentprocamera.R;

public class UnderlinedTextView extends AppCompatTextView {

    private Paint underlinePaint;
    /**
     * Use to measure the Text height
     */
    private Rect textBounds;
    /**
     * Extra distance in pixels between a text line's baseline and the underline, taken from the
     * underlineOffset attribute.
     */
    private float underlineOffset;
    /**
     * Stroke width read at construction, which onDraw also adds to the line's y position.
     * setUnderlineWidth changes only the paint, not this field.
     */
    private float strokeWidth;
    /**
     * False by default, so no underline is drawn until setShowLine(true) is called.
     */
    private boolean showLine;

    /**
     * Line length in pixels. initAttributes sets it to 30, which is not scaled by screen density.
     */
    private int underlineLength;



    public UnderlinedTextView(Context context) {
        this(context, null);
    }

    public UnderlinedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnderlinedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        float density = context.getResources().getDisplayMetrics().density;
        setUnderlineLength(30);
        applyCustomFont();

        // The underline's color, offset and stroke width are read from its attributes. They default to
        // red and 2dp each.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.UnderlinedTextView, defStyle, 0);
        int color = array.getColor(R.styleable.UnderlinedTextView_underlineColor, Color.RED);
        strokeWidth = array.getDimension(R.styleable.UnderlinedTextView_underlineWidth, 2 * density);
        underlineOffset = array.getDimension(R.styleable.UnderlinedTextView_underlineOffset, 2 * density);

        array.recycle();

        textBounds = new Rect();
        underlinePaint = new Paint();
        underlinePaint.setStyle(Paint.Style.STROKE);
        underlinePaint.setColor(color);
        underlinePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Do this to refresh the layout of the view. Invalidate() re-render view and requestlayout
     * aligns the view
     */
    private void refreshLayout() {
        this.invalidate();
        this.requestLayout();
    }

    /**
     * Apply the Gotham Rounded Medium font to this view
     */
    private void applyCustomFont() {
        Typeface  mediumGothamRounded = Typeface.createFromAsset(getContext().getAssets(), "fonts/GothamRounded-Medium.otf");
        setTypeface(mediumGothamRounded);
    }


    public int getUnderlineLength() {
        return underlineLength;
    }

    /**
     * Does not invalidate, so a new length appears only on the next redraw.
     */
    public void setUnderlineLength(int underlineLength) {
        this.underlineLength = underlineLength;
    }

    public float getUnderlineWidth() {
        return underlinePaint.getStrokeWidth();
    }

    public void setUnderlineWidth(float width) {
        underlinePaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showLine){
            int count = getLineCount();
            // Draw a horizontally centered underline below the baseline of every text line
            for (int index = 0; index < count; index++) {
                // getLineBounds returns the line's baseline y, and the offset moves the underline
                // below it.
                int baselineY = (int) (getLineBounds(index, textBounds) + underlineOffset);
                // Example: width 200 and length 30 give startX 85 and endX 115. The sums are
                // divided as ints before widening to float, so an odd total drops its half pixel.
                float startX = (getWidth() - getUnderlineLength()) / 2;
                float endX = (getWidth() + getUnderlineLength()) / 2;
                // The line is drawn strokeWidth lower again, at baseline + offset + strokeWidth.
                canvas.drawLine(startX, baselineY + strokeWidth, endX, baselineY + strokeWidth,
                        underlinePaint);
            }
        }
        super.onDraw(canvas);
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
        refreshLayout();
    }

    public boolean isShowLine() {
        return showLine;
    }

}
