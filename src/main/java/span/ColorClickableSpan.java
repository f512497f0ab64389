package span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** A clickable span drawn in one colour without underline; a click goes to the listener with the text view. */
public class ColorClickableSpan extends ClickableSpan {
    private final int color;
    private View.OnClickListener listener;

    public ColorClickableSpan(int color) {
        this.color = color;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
