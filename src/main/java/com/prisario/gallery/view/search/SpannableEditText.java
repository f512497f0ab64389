package com.prisario.gallery.view.search;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.gallery.entity.SearchKeyEntity;

import java.util.ArrayList;
import java.util.List;

/** Search field whose text is read as keys: each word separated by white space is one typed key. */
public class SpannableEditText extends AppCompatEditText {

    public SpannableEditText(Context context) {
        super(context);
    }

    public SpannableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The typed words in order; empty when the text holds no word. */
    public List<SearchKeyEntity> getSearchKeys() {
        List<SearchKeyEntity> keys = new ArrayList<>();
        CharSequence text = getText();
        if (text != null) {
            for (String word : text.toString().trim().split("\\s+")) {
                if (!word.isEmpty()) {
                    keys.add(new SearchKeyEntity(0, word));
                }
            }
        }
        return keys;
    }
}
