/*
 * A search bar that starts idle, showing hint text, and opens SearchActivity when tapped. After
 * startSearch supplies a callback, it shows the edit field and reports every text change as
 * onSearch or onSearchCleared. The close icon empties the field, and the keyboard's search action
 * submits non-blank text and toggles the soft keyboard. An input filter drops insertions
 * containing characters that StringUtil.findInvalidChars reports. The callback field decides the
 * mode: while it is null, taps launch the activity and edits reach no one.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.gallery.module.theme.ThemeManager;
import app.gallery.module.util.StringUtil;

import com.prisario.gallery.activity.SearchActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;

import media.album.photo.gallery.R;

public class SearchView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private EditText editText;
    /**
     * Null until startSearch runs; the handlers below check it to tell idle mode from search mode.
     */
    private SearchCallback callback;
    private TextView hintText;
    private ImageView searchIcon, closeIcon;

    /**
     * onSearch gets the full, untrimmed field text on each non-empty edit and again on submit, so
     * a search runs on every keystroke.
     */
    public interface SearchCallback {
        void onSearch(String text);

        void onSearchCleared();
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflating with this view as root attaches the layout's children directly, and initViews
        // looks them up, so inflation must come first.
        LayoutInflater.from(context).inflate(R.layout.layout_search_view, this);
        initViews();
    }

    private void initViews() {
        searchIcon = (ImageView) findViewById(R.id.search_view_image);
        // A fixed tint that stays until updateTheme replaces it with the theme's secondary text
        // color.
        searchIcon.setColorFilter(-6184543);
        closeIcon = findViewById(R.id.search_view_close);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is cleared only in search mode; setText("") fires afterTextChanged,
                // which calls onSearchCleared and hides this icon.
                if (callback != null) {
                    editText.setText("");
                }
            }
        });
        hintText = (TextView) findViewById(R.id.search_view_hint_text);
        editText = (EditText) findViewById(R.id.search_view_edittext);
        editText.setFilters(new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String txt = StringUtil.findInvalidChars(source.toString());
                String destStr = editText.getText() == null ? "" : editText.getText().toString();
                if (TextUtils.isEmpty(destStr) && TextUtils.isEmpty(source.toString())) {
                    return "";
                }
                // If findInvalidChars returns a non-empty string, that string goes into the toast
                // and the whole insertion is dropped, so a paste with one rejected character is
                // discarded entirely.
                if (txt != null && !"".equals(txt) || TextUtils.isEmpty(destStr) && TextUtils.isEmpty(source.toString())) {
                    ToastUtil.showText(getContext(), String.format(getContext().getString(R.string.rename_input_fliter), txt));
                    return "";
                }
                return null;
            }
        }});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (callback == null) {
                    return;
                }
                String text = editText.getText().toString();
                // An empty field reports a clear and hides the close icon; any other text,
                // including only spaces, shows the icon and is searched as is.
                if (TextUtils.isEmpty(text)) {
                    callback.onSearchCleared();
                    closeIcon.setVisibility(GONE);
                } else {
                    closeIcon.setVisibility(VISIBLE);
                    callback.onSearch(text);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                }
                // Returning true consumes every editor action, not only search.
                return true;
            }
        });
        // In idle mode a tap anywhere on the bar reaches onClick; startSearch removes this
        // listener.
        setOnClickListener(this);
    }

    private void submitSearch() {
        if (callback != null) {
            String text = editText.getText().toString();
            // Text of only spaces, such as "   ", counts as empty: a toast is shown and the
            // keyboard is left alone. Without a callback the check is skipped and only the
            // keyboard is toggled.
            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                ToastUtil.showTextRes(context, R.string.search_text_empty);
                return;
            }
            callback.onSearch(text);
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Colors are read from the ThemeManager singleton on each call, so call this again after the
     * theme changes.
     */
    public void updateTheme() {
        editText.setTextColor(ThemeManager.getInstance().getPrimaryTextColor());
        editText.setHintTextColor(ThemeManager.getInstance().getSecondaryTextColor());
        searchIcon.setColorFilter(ThemeManager.getInstance().getSecondaryTextColor());
    }

    /**
     * Switches to search mode: the hint gives way to the focused edit field, and the bar stops
     * handling its own taps. Calling it again only replaces the callback.
     */
    public void startSearch(SearchCallback callback) {
        this.callback = callback;
        hintText.setVisibility(GONE);
        editText.setVisibility(VISIBLE);
        editText.requestFocus();
        setOnClickListener(null);
    }

    /**
     * keyword must not be null. The cursor goes to the trimmed length, capped at the length of
     * the text the filter kept, so "cat  " puts it at 3,
     * before the trailing spaces. Setting the text also fires afterTextChanged, so an active
     * callback gets onSearch.
     */
    public void setKeyword(String keyword) {
        editText.setText(keyword);
        editText.setSelection(Math.min(keyword.trim().length(), editText.getText().length()));
    }

    @Override
    public void onClick(View v) {
        // Only idle mode launches SearchActivity; in search mode a tap does nothing here.
        if (callback == null) {
            AndroidUtil.start(getContext(), SearchActivity.class);
        }
    }
}
