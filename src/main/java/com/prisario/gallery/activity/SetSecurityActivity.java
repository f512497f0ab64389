/*
 * Collects a security question and answer, or checks a saved answer before a password reset. The
 * "reset" and "check" extras pick the mode, and initViews prepares the question field to match.
 * The overflow button opens a popup list of suggested questions, built once from a string array
 * plus the last saved question. Choosing from it fills the question field, and submit either
 * checks the answer against GallerySettings or validates and saves the pair, then finishes.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.lb.library.AndroidUtil;

import app.event.CancelLockEvent;
import app.event.LockPrivateEventBus;
import app.event.MainThreadEventBus;
import app.event.SecuritySetFinishEvent;
import app.common.AppConfig;
import app.common.ColorUtils;
import app.common.CountFormatter;
import app.common.GallerySettings;
import res.ArrayRes;
import app.ids.DimenRes;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import theme.ThemeManager;

import util.DensityUtils;
import app.util.DisplayUtils;
import app.util.DrawableUtils;
import util.KeyboardUtils;
import util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;

import widget.ListViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetSecurityActivity extends BaseActivity implements View.OnClickListener {
    private EditText passwordEdit;
    private EditText confirmEdit;
    private View anchorView;
    private PopupWindow suggestionPopup;
    private SecurityOptionAdapter suggestionAdapter;
    /**
     * Set in initViews; not read by any code in this class.
     */
    private float dividerHeight;
    private boolean isReset;
    /**
     * Position last picked in the suggestion popup, or -1 while nothing has been picked. submit
     * reads it to decide whether the question text must be checked.
     */
    private int selectedIndex = -1;
    /**
     * Question text captured each time the popup opens, so the adapter can highlight the matching
     * entry.
     */
    private String typedPassword;
    private boolean isCheck;

    /**
     * The popup and its adapter are created on the first call only, so the suggestion list
     * reflects the saved question as of that moment. The popup is 24dp narrower than the screen on
     * each side: at density 2 on a 720px screen, 720 - 48*2 = 624px. The window is dimmed to 0.8
     * while it shows, and the dismiss listener restores full opacity.
     */
    private void showSuggestions() {
        KeyboardUtils.hideKeyboard(passwordEdit, this);
        typedPassword = passwordEdit.getText().toString();
        if (suggestionPopup == null) {
            View contentView = getLayoutInflater().inflate(ResourceIdsGroupOne.popupQuestionList, null);
            ListView listView = contentView.findViewById(ResourceIds.questionList);
            listView.setDividerHeight(0);
            listView.setAdapter(suggestionAdapter = new SecurityOptionAdapter(buildSuggestions()));
            int width = DensityUtils.dp2px(this, 24.0f) * 2;
            suggestionPopup = new PopupWindow(contentView, DisplayUtils.getScreenWidth(this) - width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            suggestionPopup.setBackgroundDrawable(ThemeManager.getInstance().getTheme().getPopupBackground());
            suggestionPopup.setTouchable(true);
            suggestionPopup.setOutsideTouchable(true);
            suggestionPopup.setOnDismissListener(() -> setWindowAlpha(1));
            listView.setOnItemClickListener((parent, view, position, id) -> {
                suggestionPopup.dismiss();
                selectedIndex = position;
                // Every entry except the last copies its text into the question field and moves
                // focus to the answer. The last entry clears the question field so the user can
                // type their own.
                if (position != suggestionAdapter.getCount() - 1) {
                    passwordEdit.setText(suggestionAdapter.getItem(position));
                    passwordEdit.clearFocus();
                    confirmEdit.requestFocus();
                } else {
                    confirmEdit.clearFocus();
                    passwordEdit.requestFocus();
                    passwordEdit.setText("");
                }
            });
            ListViewUtils.applyDividerHeight(listView, getResources().getDimension(DimenRes.dividerHeight));
        }
        setWindowAlpha(0.8f);
        suggestionPopup.showAsDropDown(anchorView);
    }

    private void setWindowAlpha(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        localLayoutParams.alpha = alpha;
        window.setAttributes(localLayoutParams);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // "check" is tested before "reset" in initViews, so check mode wins if both are set.
        isReset = getIntent().getBooleanExtra("reset", false);
        isCheck = getIntent().getBooleanExtra("check", false);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activitySetSecurity;
    }

    private void initViews() {
        CustomToolbarLayout toolbarLayout = findViewById(ResourceIds.toolbarLayout);
        toolbarLayout.setup(this, StringRes.titleSetSecurity);

        TextView passwordTitle = findViewById(ResourceIds.questionTitle);
        anchorView = findViewById(ResourceIds.questionLayout);
        passwordEdit = findViewById(ResourceIds.questionEdit);
        ImageView moreView = findViewById(ResourceIds.questionMore);
        moreView.setOnClickListener(this);
        View letterView = findViewById(ResourceIds.skipView);
        // The skip link appears only on the first launch ever, because the stored flag is cleared
        // right after it is shown.
        if (GallerySettings.getInstance().isFirstSetSecurity()) {
            letterView.setVisibility(View.VISIBLE);
            letterView.setOnClickListener(this);
            GallerySettings.getInstance().setFirstSetSecurity(false);
        }
        confirmEdit = findViewById(ResourceIds.answerEdit);
        TextView okTextView = findViewById(ResourceIds.confirmButton);
        okTextView.setBackground(DrawableUtils.createStateDrawable(0, 0x33cccccc, DensityUtils.dp2px(this, 100.0f)));
        okTextView.setOnClickListener(this);
        TextView menuTextView = findViewById(ResourceIds.actionText);
        // In check mode the saved question is shown read-only, and the suggestion button and its
        // title are hidden, so only the answer can be typed.
        if (isCheck) {
            toolbarLayout.setTitle(getString(StringRes.titleCheckSecurity));
            menuTextView.setText(StringRes.labelVerify);
            passwordEdit.setText(GallerySettings.getInstance().getQuestionValue());
            passwordEdit.setEnabled(false);
            passwordEdit.setFocusable(false);
            moreView.setVisibility(View.GONE);
            passwordTitle.setVisibility(View.GONE);
        } else if (isReset) {
            toolbarLayout.setTitle(getString(StringRes.titleResetSecurity));
            menuTextView.setText(StringRes.labelSubmit);
        } else {
            // A fresh setup starts with the default question filled in and focus on the answer
            // field.
            passwordEdit.setText(StringRes.defaultQuestionText);
            passwordEdit.clearFocus();
            confirmEdit.requestFocus();
            toolbarLayout.setTitle(getString(StringRes.titleSetSecurity));
            menuTextView.setText(StringRes.labelSubmit);
        }
        dividerHeight = getResources().getDimension(DimenRes.dividerHeight);
    }

    /**
     * Returns the resource questions, plus the last saved question when it is non-empty and not
     * already among them. That question goes just before the final entry, so the final entry stays
     * last. Example: four resource entries and an unmatched saved question give five, with the
     * saved one at index 3.
     */
    private List buildSuggestions() {
        String[] suggestions = getResources().getStringArray(ArrayRes.securityQuestions);
        List data = new ArrayList<>(Arrays.asList(suggestions));
        String lastQuestion = GallerySettings.getInstance().getQuestionValue();
        if (TextUtils.isEmpty(lastQuestion)) return data;
        for (String string : suggestions) {
            if (string.equals(lastQuestion)) {
                return data;
            }
        }
        data.add(suggestions.length - 1, lastQuestion);
        return data;
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEventBus event) {
        openLockIfPrivate();
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both back and skip close the screen without saving anything.
        if (id == ResourceIds.backButton || id == ResourceIds.skipView) {
            AndroidUtil.end(this);
        } else if (id == ResourceIds.questionMore) {
            showSuggestions();
        } else if (id == ResourceIds.confirmButton) {
            submit();
        }
    }

    private void submit() {
        String question = passwordEdit.getText().toString();
        String answer = confirmEdit.getText().toString();
        // Check mode rejects a blank answer after CountFormatter.normalize. It then compares the
        // raw text exactly with the saved answer, and on a match opens SetPasswordActivity in
        // reset mode before finishing.
        if (isCheck) {
            String value = GallerySettings.getInstance().getQuestionAnswer();
            if (TextUtils.isEmpty(CountFormatter.normalize(answer))) {
                ToastUtils.show(this, StringRes.toastEnterPassword);
                return;
            } else if (!answer.equals(value)) {
                ToastUtils.show(this, StringRes.toastAnswerMismatch);
                return;
            } else {
                SetPasswordActivity.startReset(this);
            }
        } else {
            // The question is required only when no suggestion was picked or the final custom
            // entry was. While selectedIndex is -1 the adapter is never touched, so it is read
            // only after the popup has created it.
            boolean isUseDefault = selectedIndex == -1 || selectedIndex == suggestionAdapter.getCount() - 1;
            if (isUseDefault && TextUtils.isEmpty(CountFormatter.normalize(question))) {
                ToastUtils.show(this, StringRes.toastEnterQuestion);
                return;
            }
            if (TextUtils.isEmpty(CountFormatter.normalize(answer))) {
                ToastUtils.show(this, StringRes.toastEnterPassword);
                return;
            }
            // Stores both values, clears AppConfig.lockRequired, and broadcasts
            // SecuritySetFinishEvent. Only the non-reset path sets RESULT_OK for the caller.
            GallerySettings.getInstance().setQuestionValue(question);
            GallerySettings.getInstance().setQuestionAnswer(answer);
            AppConfig.lockRequired = false;
            MainThreadEventBus.getInstance().post(SecuritySetFinishEvent.create());
            if (isReset) {
                ToastUtils.show(this, StringRes.toastSecurityReset);
            } else {
                setResult(RESULT_OK);
                ToastUtils.show(this, StringRes.toastSecuritySet);
            }
        }
        // Reached on every successful path; each failed check returns earlier with a toast.
        KeyboardUtils.hideKeyboard(passwordEdit, this);
        KeyboardUtils.hideKeyboard(confirmEdit, this);
        finish();
    }

    public static void startReset(Context context) {
        Intent intent = new Intent(context, SetSecurityActivity.class);
        intent.putExtra("reset", true);
        context.startActivity(intent);
    }

    public static void startCheck(Context context) {
        Intent intent = new Intent(context, SetSecurityActivity.class);
        intent.putExtra("check", true);
        context.startActivity(intent);
    }


    /**
     * Backs the suggestion popup. It reads typedPassword from the activity to mark the selected
     * row.
     */
    private class SecurityOptionAdapter extends BaseAdapter {
        List data;

        public SecurityOptionAdapter(List data) {
            this.data = data;
        }

        private Drawable getItemBackground(boolean isSelected) {
            if (isSelected) {
                return DrawableUtils.roundedBackground(0.0f, ColorUtils.withAlpha(ThemeManager.getInstance().getTheme().getAccentColor(), 1.0f));
            } else {
                return ContextCompat.getDrawable(SetSecurityActivity.this, DrawableIds.itemBackground);
            }
        }

        /**
         * A row is selected when its text equals the captured question. The last row is also
         * selected when the captured text is empty or matches no entry. Example: "my own question"
         * typed by hand highlights only the last row.
         */
        private boolean isSelectedItem(int pos) {
            String item = (String) data.get(pos);
            if (item != null && item.equals(typedPassword)) return true;
            if (pos == data.size() - 1)
                return TextUtils.isEmpty(typedPassword) || !data.contains(typedPassword);
            return false;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public String getItem(int position) {
            return (String) data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getItemTextColor(boolean isSelected) {
            if (isSelected) return 0xffffffff;
            return 0xff000000;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(ResourceIdsGroupOne.itemQuestion, parent, false);
                holder = new OptionHolder();
                holder.textView = convertView.findViewById(ResourceIds.questionText);
                convertView.setTag(holder);
            } else {
                holder = (OptionHolder) convertView.getTag();
            }
            String item = (String) data.get(position);
            holder.textView.setText(item);
            // When the theme allows custom text color, selected rows get white text and others
            // black; otherwise all rows are white. Selected rows also get an accent-colored
            // background.
            if (ThemeManager.getInstance().getTheme().isCustomTextColor()) {
                holder.textView.setTextColor(getItemTextColor(isSelectedItem(position)));
            } else holder.textView.setTextColor(0xffffffff);
            convertView.setBackground(getItemBackground(isSelectedItem(position)));
            return convertView;
        }

        class OptionHolder {
            TextView textView;
        }
    }

}
