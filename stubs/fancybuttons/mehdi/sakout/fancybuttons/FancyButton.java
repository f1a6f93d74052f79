/*
 * Stand-in for the fancybuttons library's FancyButton (not served by any registry here): a
 * TextView that shows its text with its icon text drawn on the left, in the icon's colour and size.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FancyButton extends TextView {
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String icon;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconPaint.setTextSize(getTextSize());
        iconPaint.setColor(getCurrentTextColor());
    }

    public void setIconResource(String icon) {
        this.icon = icon;
        requestLayout();
        invalidate();
    }

    public void setIconColor(int color) {
        iconPaint.setColor(color);
        invalidate();
    }

    /** Size in sp; 0 hides the icon. */
    public void setFontIconSize(int size) {
        iconPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    /** A font from the app's assets, e.g. "fonts/x.ttf". */
    public void setCustomTextFont(String fontPath) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontPath));
    }

    @Override
    public int getCompoundPaddingLeft() {
        return super.getCompoundPaddingLeft() + iconWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (iconWidth() > 0) canvas.drawText(icon, getScrollX() + getPaddingLeft(), getBaseline(), iconPaint);
    }

    private int iconWidth() {
        return icon == null || iconPaint.getTextSize() == 0 ? 0 : (int) Math.ceil(iconPaint.measureText(icon + " "));
    }
}
