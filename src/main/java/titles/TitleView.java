/*
 * A centred, single-line tab title with side padding that switches between two text colours: the
 * pager calls onSelected and onDeselected, which apply the colours stored earlier by
 * setSelectedColor and setNormalColor.
 */
package titles;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import navigatorapi.PagerTitleView;

/** A tab title that takes the selected colour while its tab is selected. */
public class TitleView extends AppCompatTextView implements PagerTitleView {
    private int selectedColor;
    private int normalColor;

    public TitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Ten dp scaled by density and truncated, e.g. 26 px at density 2.625.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
    }

    public void setBold() {
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * The colour is only stored here, so the text keeps its current colour until the next
     * onSelected; both colours start at 0, which is fully transparent.
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        setTextColor(normalColor);
    }

    @Override
    public void onSelected(int index, int count) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int count) {
        setTextColor(normalColor);
    }

    public void setNormalStyle() {
        setTypeface(Typeface.DEFAULT);
    }
}
