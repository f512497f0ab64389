/*
 * Keeps the chosen keys in a list that the chip row is rebuilt from after every change, while the
 * text field's words are merged in on demand by getSearchKeys. notifyKeysChanged is the single
 * path to the listener, and it judges emptiness on that merged list. Programmatic text changes set
 * the silent flag around setText so the TextWatcher skips them, which lets addSearchKey send one
 * notification and lets setInputText send none.
 */
package com.prisario.gallery.view.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.gallery.entity.SearchKeyEntity;

import java.util.ArrayList;
import java.util.List;

import media.album.photo.gallery.R;

/**
 * Search bar: the chosen keys as chips (a tap removes one) followed by a text field whose words
 * also count as keys. Any change of the keys asks the listener to search (loadData(false)), or
 * tells it the search was cleared once no key is left; the search key of the keyboard also hands
 * the typed text to the listener's history (when history is enabled).
 */
public class SearchView extends LinearLayout {
    public interface SearchKeyListener {
        void onSearchCancelled();

        void addSearchText(String text);

        /**
         * Every call in this view passes false.
         */
        void loadData(boolean keepResults);
    }

    public interface OnSearchClickListener {
        void onSearchClick();
    }

    /**
     * addSearchKey rejects a key equal to one already held, but setSearchKeys copies its list as
     * given, duplicates included.
     */
    private final List<SearchKeyEntity> keys = new ArrayList<>();
    private final LinearLayout chips;
    private final SpannableEditText input;
    private SearchKeyListener listener;
    private OnSearchClickListener clickListener;
    private boolean historyEnabled = true;
    private boolean autoFocus = true;
    /**
     * True only around programmatic setText calls, so the TextWatcher does not notify for them.
     */
    private boolean silent;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        chips = new LinearLayout(context);
        chips.setOrientation(HORIZONTAL);
        scroll.addView(chips);
        addView(scroll, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        input = new SpannableEditText(context);
        input.setSingleLine();
        input.setBackground(null);
        input.setHint(R.string.j5_search_hint);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Zero width with weight 1 gives the field whatever width the wrap-content chip row
        // leaves.
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!silent) {
                    // Runs for every typed or deleted character, so each keystroke asks the
                    // listener for a new search or a cancel.
                    notifyKeysChanged();
                }
            }
        });
        input.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts the keyboard's search action or a hardware Enter key-down; returning true
            // consumes it, so the field does not act on it further.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                hideKeyboard();
                if (historyEnabled && listener != null) {
                    // Hands over the trimmed text, which may be an empty string.
                    listener.addSearchText(getInputText());
                }
                return true;
            }
            return false;
        });
        input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && clickListener != null) {
                clickListener.onSearchClick();
            }
        });
        input.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onSearchClick();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoFocus) {
            input.requestFocus();
            // Posted so that the keyboard request runs after attachment has finished rather than
            // inside this callback.
            post(() -> ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT));
        }
    }

    public void setSearchKeyListener(SearchKeyListener listener) {
        this.listener = listener;
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.clickListener = listener;
    }

    public void setHistoryEnabled(boolean enabled) {
        this.historyEnabled = enabled;
    }

    /** Whether the field takes the focus (and shows the keyboard) when the view appears. */
    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setSearchVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /** Leaves the field: focus and keyboard go. */
    public void collapse() {
        input.clearFocus();
        hideKeyboard();
    }

    /** The chosen keys, then the typed words not chosen already. */
    public List<SearchKeyEntity> getSearchKeys() {
        // Chosen keys come first; a typed word is appended only if no equal key is present already
        // (by equals), so a word matching a chip is not counted twice.
        ArrayList<SearchKeyEntity> all = new ArrayList<>(keys);
        for (SearchKeyEntity key : input.getSearchKeys()) {
            if (!all.contains(key)) {
                all.add(key);
            }
        }
        return all;
    }

    public void setSearchKeys(List<SearchKeyEntity> list) {
        keys.clear();
        keys.addAll(list);
        // Rebuilds the chips and notifies even when the new list equals the old one; the typed
        // text is left as it is.
        renderChips();
        notifyKeysChanged();
    }

    public void addSearchKey(SearchKeyEntity key) {
        if (keys.contains(key)) {
            return;
        }
        keys.add(key);
        renderChips();
        // The field is cleared silently so the watcher adds no second notification on top of the
        // one below.
        silent = true;
        input.setText("");
        silent = false;
        notifyKeysChanged();
    }

    public String getInputText() {
        // Trimmed, so "  cat " is returned as "cat"; a null text gives "".
        return input.getText() == null ? "" : input.getText().toString().trim();
    }

    public void setInputText(String text) {
        // Sets the text without notifying the listener.
        silent = true;
        input.setText(text);
        silent = false;
    }

    private void renderChips() {
        chips.removeAllViews();
        // For example, a density of 2.0 gives 16 px of side padding, 8 px top and bottom, and an 8
        // px gap between chips.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (SearchKeyEntity key : keys) {
            TextView chip = new TextView(getContext());
            // The trailing cross marks the chip as removable; the content description carries the
            // key text alone.
            chip.setText(key.getText() + "  \u00D7");
            chip.setPadding(padding, padding / 2, padding, padding / 2);
            chip.setBackgroundResource(R.drawable.h4_chip);
            chip.setContentDescription(key.getText());
            chip.setOnClickListener(v -> {
                // Removes this exact key and rebuilds every chip from the list, then notifies.
                keys.remove(key);
                renderChips();
                notifyKeysChanged();
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMarginEnd(padding / 2);
            chips.addView(chip, params);
        }
    }

    private void notifyKeysChanged() {
        if (listener == null) {
            return;
        }
        // Counts typed words too, so removing the last chip while text remains still triggers a
        // search rather than a cancel.
        if (getSearchKeys().isEmpty()) {
            listener.onSearchCancelled();
        } else {
            listener.loadData(false);
        }
    }

    private void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
