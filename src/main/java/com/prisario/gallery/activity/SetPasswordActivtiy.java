/*
 * Sets up a pattern lock in two stages, then collects a security question and answer. The user
 * draws a pattern twice, and firstPattern carries the first draw between the two calls to
 * onPatternEntered. When both draws match, the lock layout is hidden and the question form is
 * shown. Saving stores the question, answer and pattern in Preferences, posts a SecrecyEvent and
 * ends the activity. A popup of preset questions is built on first use and dims the window while
 * it is open.
 */
package com.prisario.gallery.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.data.event.EventBusHolder;
import com.prisario.gallery.data.event.SecrecyEvent;
import com.prisario.gallery.util.Preferences;
import com.prisario.gallery.util.StringUtil;
import com.prisario.gallery.view.LockPattern;
import com.prisario.gallery.view.PatternListener;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtil;
import com.lb.library.InputMethodUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtil;

import media.album.photo.gallery.R;

public class SetPasswordActivtiy extends BaseActivity implements View.OnClickListener, PatternListener {

    private TextView titleText;
    private View answerLayout;
    EditText questionEdit;
    private EditText answerEdit;
    private ImageView moreButton;
    PopupWindow questionPopup;
    ArrayAdapter questionAdapter;
    /**
     * Stays -1 until a preset is picked; the save check treats the adapter's last entry like no
     * pick.
     */
    int selectedQuestion = -1;

    /**
     * Changes the opacity of the whole activity window: 0.8 while the question popup shows, and
     * restoreWindowAlpha sets it back to 1.0.
     */
    private void setWindowAlpha(float alpha) {
        Window localWindow = getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        localLayoutParams.alpha = alpha;
        localWindow.setAttributes(localLayoutParams);
    }

    void restoreWindowAlpha() {
        setWindowAlpha(1.0F);
    }


    private View lockLayout;
    LockPattern lockPattern;
    TextView messageText;
    /**
     * Holds the first drawn pattern; an empty or null value means the next draw is the first. It
     * is reset to "" after a mismatch, so the user starts over.
     */
    String firstPattern;

    /**
     * Keeps the lock square. Phones in landscape get the smaller land dimension; tablets use the
     * standard size in either orientation. Called from onCreate, onResume and
     * onConfigurationChanged.
     */
    private void updateLockSize() {
        ViewGroup.LayoutParams params = lockPattern.getLayoutParams();
        if (ScreenUtil.isLandscape(this) && !ScreenUtil.isPad(SetPasswordActivtiy.this)) {
            params.width = (int) getResources().getDimension(R.dimen.lock_canvas_password_size_land);
            params.height = (int) getResources().getDimension(R.dimen.lock_canvas_password_size_land);
        } else {
            params.width = (int) getResources().getDimension(R.dimen.lock_canvas_password_size);
            params.height = (int) getResources().getDimension(R.dimen.lock_canvas_password_size);
        }
        lockPattern.setLayoutParams(params);
        // Posted so LockSizeRunnable runs after the new layout params have been applied.
        lockPattern.post(new LockSizeRunnable(this));
    }

    @Override
    public final void onPatternEntered(String pattern) {
        // First draw: keep the pattern, clear the canvas and prompt for a second draw.
        if (TextUtils.isEmpty(firstPattern)) {
            lockPattern.clearPattern();
            firstPattern = pattern;
            messageText.setText(R.string.lock_message_02);
        } else {
            // A matching second draw only moves on to the answer form; the pattern is written to
            // Preferences when the form is saved.
            if (firstPattern.equals(pattern)) {
                lockPattern.clearPattern();
                lockLayout.setVisibility(View.GONE);
                answerLayout.setVisibility(View.VISIBLE);
                titleText.setText(getString(R.string.answer_title));
            } else {
                // On a mismatch the error shows and ResetPatternRunnable runs 800 ms later.
                // Drawing A then B discards A, so the next draw counts as a new first pattern.
                lockPattern.showError();
                messageText.setText(R.string.pwd_not_match_01);
                messageText.postDelayed(new ResetPatternRunnable(this), 800);
                firstPattern = "";
            }
        }
    }

    @Override
    public final void onPatternTooShort(int length) {
        // Only lengths under 4 react: 3 points shows the error and hint, and ResetHintRunnable
        // runs 800 ms later.
        if (length < 4) {
            lockPattern.showError();
            messageText.setText(R.string.least_draw_four_point);
            messageText.postDelayed(new ResetHintRunnable(this), 800);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.applock_secrecy_button:
                String question = questionEdit.getText().toString();
                String answer = answerEdit.getText().toString();
                // If the popup was never opened, selectedQuestion is -1 and the || stops before
                // questionAdapter, still null, is read. In that case, or when the last entry is
                // chosen, the typed question must be non-blank after StringUtil.trim.
                if ((selectedQuestion == -1 || selectedQuestion == questionAdapter.getCount() - 1) && TextUtils.isEmpty(StringUtil.trim(question))) {
                    ToastUtil.show(this, R.string.secrecy_input_question_null);
                    return;
                }
                // The answer must be non-blank after trimming.
                if (TextUtils.isEmpty(StringUtil.trim(answer))) {
                    ToastUtil.show(this, R.string.secrecy_input_anwser_null);
                    return;
                }
                ToastUtil.show(this, R.string.secrecy_successed);
                // Question and answer are stored as typed, untrimmed; the pattern is the one
                // confirmed by the matching second draw.
                Preferences.getInstance().setQuestion(question);
                Preferences.getInstance().setAnswer(answer);
                Preferences.getInstance().setPattern(firstPattern);
                // Hides the keyboard from both fields before the activity ends.
                InputMethodUtil.hideSoftInput(questionEdit, this);
                InputMethodUtil.hideSoftInput(answerEdit, this);
                ToastUtil.show(this, R.string.pwd_save_success);
                // Posted on the shared event bus before ending, so registered subscribers receive
                // it.
                EventBusHolder.getInstance().post(SecrecyEvent.create());
                AndroidUtil.end(this);
                break;
            case R.id.applock_secrecy_more:
                InputMethodUtil.hideSoftInput(questionEdit, this);
                // Built once, on the first tap, and reused on later taps.
                if (questionPopup == null) {
                    ListView listView = new ListView(this);
                    listView.setDividerHeight(0);
                    questionAdapter = new ArrayAdapter<>(this, R.layout.layout_question_item, getResources().getStringArray(R.array.secrecy_question_array));
                    listView.setAdapter(questionAdapter);
                    // Popup width is the screen width minus the button width and 18dp on each
                    // side: a 1080 px screen, a 144 px button and 54 px margins give 1080 - 144 -
                    // 108 = 828 px.
                    int controlWidth = moreButton.getMeasuredWidth();
                    int margin = DensityUtil.dp2px(this, 18f);
                    int screenWidthWithoutMargin = ScreenUtil.getScreenWidth(this) - controlWidth - 2 * margin;
                    // The last argument makes the popup focusable, so it takes touches and, with
                    // outside touch on, closes on a tap elsewhere.
                    questionPopup = new PopupWindow(listView, screenWidthWithoutMargin, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    questionPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    questionPopup.setTouchable(true);
                    questionPopup.setOutsideTouchable(true);
                    questionPopup.setOnDismissListener(new PopupDismissListener(this));
                    listView.setOnItemClickListener(new QuestionItemClickListener(this));
                }
                // Dimming is applied on every show and undone through the dismiss listener set
                // when the popup is built.
                setWindowAlpha(0.8f);
                questionPopup.showAsDropDown(questionEdit);
                break;
            case R.id.back_btn:
                AndroidUtil.end(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the lock for the new orientation.
        updateLockSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_set);
        applyTheme();
        findViewById(R.id.back_btn).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        lockLayout = findViewById(R.id.lock_layout);
        lockPattern = (LockPattern) lockLayout.findViewById(R.id.safe_lock_lockview);
        lockPattern.setOnPatternListener(this);
        messageText = (TextView) lockLayout.findViewById(R.id.safe_lock_text);
        messageText.setText(R.string.lock_message_01);
        updateLockSize();

        answerLayout = findViewById(R.id.answer_layout);
        findViewById(R.id.applock_secrecy_button).setOnClickListener(this);
        questionEdit = (EditText) answerLayout.findViewById(R.id.applock_secrecy_edit1);
        answerEdit = (EditText) answerLayout.findViewById(R.id.applock_secrecy_edit2);
        moreButton = (ImageView) answerLayout.findViewById(R.id.applock_secrecy_more);
        moreButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sizing again on resume picks up an orientation change made while the activity was
        // paused.
        updateLockSize();
    }
}
