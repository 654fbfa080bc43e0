// Stand-in for Circle-Progress-View (at.grabner.circleprogress.CircleProgressView): hands on to circleprogress's DonutProgress, mapping value, maximum, text, unit and typeface.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.lzyzsd.circleprogress.DonutProgress;

public class CircleProgressView extends DonutProgress {

    private float value;
    private String text;
    private Typeface typeface;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The unit shows only once setUnit is called (DonutProgress would show "%").
        setSuffixText("");
    }

    /** The value is kept as given; the ring shows it clamped to 0..max (DonutProgress would wrap it). */
    public void setValue(float value) {
        this.value = value;
        setProgress(Math.max(0, Math.min(Math.round(value), getMax())));
    }

    public void setMaxValue(float maxValue) {
        setMax(Math.max(1, Math.round(maxValue)));
        setValue(value);
    }

    /** Text shown in the middle instead of the value. */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setUnit(String unit) {
        setSuffixText(unit);
    }

    public void setTextTypeface(Typeface typeface) {
        this.typeface = typeface;
        invalidate();
    }

    @Override
    protected void initPainters() {
        super.initPainters();
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text == null) {
            super.onDraw(canvas);
            return;
        }
        // The ring is drawn by DonutProgress with its own text hidden; then the set text is drawn in its place.
        int color = textPaint.getColor();
        textPaint.setColor(Color.TRANSPARENT);
        super.onDraw(canvas);
        textPaint.setColor(color);
        String shown = text + getSuffixText();
        float x = (getWidth() - textPaint.measureText(shown)) / 2f;
        float y = (getHeight() - (textPaint.descent() + textPaint.ascent())) / 2f;
        canvas.drawText(shown, x, y, textPaint);
    }
}
