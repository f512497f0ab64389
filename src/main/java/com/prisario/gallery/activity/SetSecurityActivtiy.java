/*
 * Lets the user set, reset or answer a security question whose question and answer live in
 * SecurityPrefs. startReset and startCheck pass an intent extra that onCreate reads to choose the
 * mode and set up the views, and onClick handles confirm, leaving, and a dropdown of preset
 * questions. In check mode a matching answer opens SetPasswordActivtiy. Otherwise the question and
 * answer are saved, AppConfig.lockRequired is cleared and a new MediaSource is posted to
 * MediaManager. The dropdown's popup and adapter are built on its first opening, and confirm later
 * reads that adapter to spot the last, custom entry.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.prisario.gallery.d.AppConfig;
import com.prisario.gallery.d.SecurityPrefs;
import com.prisario.gallery.d.StringUtil;
import com.prisario.gallery.module.b.MediaManager;
import com.prisario.gallery.module.b.MediaSource;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtil;
import com.lb.library.InputUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.album.photo.gallery.R;

public class SetSecurityActivtiy extends BaseActivity implements OnClickListener
{
	private ImageView questionMoreButton;
	PopupWindow questionPopup;
	/**
	 * Null until the dropdown is first opened.
	 */
	ArrayAdapter questionAdapter;
	EditText questionEdit, answerEdit;
	private boolean resetMode, checkMode;
	/**
	 * -1 means no entry was picked from the list; confirm treats it like the last entry and so
	 * requires typed question text.
	 */
	int selectedIndex = -1;

	/**
	 * Changes the opacity of the whole activity window; onClick sets it to 0.8 just before the
	 * popup shows.
	 */
	private void setWindowAlpha(float alpha) {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = alpha;
		window.setAttributes(params);
	}

	/**
	 * The "reset" extra makes onCreate show reset titles and hide the skip link.
	 */
	public static void startReset(Context context)
	{
		Intent intent = new Intent(context, SetSecurityActivtiy.class);
		intent.putExtra("reset", true);
		context.startActivity(intent);
	}

	public static void startCheck(Context context)
	{
		Intent intent = new Intent(context, SetSecurityActivtiy.class);
		intent.putExtra("check", true);
		context.startActivity(intent);
	}

	/**
	 * Builds the dropdown entries from the string array, adding the stored question if it is not
	 * one of the presets.
	 */
	private List loadQuestions()
	{
		String[] questions = getResources().getStringArray(R.array.secrecy_question_array);
		List questionTemp = new ArrayList(Arrays.asList(questions));
		String savedQuestion = SecurityPrefs.getInstance().getQuestion();
		if (!TextUtils.isEmpty(savedQuestion))
		{
			boolean contain = false;
			for (String q : questions)
			{
				if (q.equals(savedQuestion))
				{
					contain = true;
					break;
				}
			}
			// A saved custom question goes in before the last entry
			if (!contain)
			{
				// With four preset questions the saved one goes in at index 3, giving five entries
				// with the original final preset still last.
				questionTemp.add(questions.length - 1, savedQuestion);
			}
		}
		return questionTemp;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.confirm_button:
				String question = questionEdit.getText().toString();
				String answer = answerEdit.getText().toString();
				// The check compares the raw text with the stored answer using exact,
				// case-sensitive equals; trimming is used only to reject blank input. A match
				// falls through so the keyboard is hidden and the screen finishes, while a failure
				// returns and keeps the screen open.
				if (checkMode)
				{
					String savedAnswer = SecurityPrefs.getInstance().getAnswer();
					if (TextUtils.isEmpty(StringUtil.trimText(answer)))
					{
						ToastUtil.show(this, R.string.secrecy_input_anwser_null);
						return;
					}
					else if (answer.equals(savedAnswer))
					{
						SetPasswordActivtiy.start(this, 0);
					}
					else
					{
						ToastUtil.show(this, R.string.secrecy_failed);
						return;
					}
				}
				else
				{
					// The || short-circuits on -1, so questionAdapter, which may still be null, is
					// read only after an entry has been picked.
					if (selectedIndex == -1 || selectedIndex == questionAdapter.getCount() - 1)
					{
						if (TextUtils.isEmpty(StringUtil.trimText(question)))
						{
							ToastUtil.show(this, R.string.secrecy_input_question_null);
							return;
						}
					}
					if (TextUtils.isEmpty(StringUtil.trimText(answer)))
					{
						ToastUtil.show(this, R.string.secrecy_input_anwser_null);
						return;
					}
					// Both values are stored as typed, untrimmed.
					SecurityPrefs.getInstance().setQuestion(question);
					SecurityPrefs.getInstance().setAnswer(answer);
					AppConfig.lockRequired = false;
					MediaManager.getInstance().post(MediaSource.create());
					int msgId;
					// Only first-time setup reports RESULT_OK to the caller; a reset just shows
					// its own toast.
					if (resetMode)
					{
						msgId = R.string.secrecy_modify_successed;
					}
					else
					{
						setResult(RESULT_OK);
						msgId = R.string.secrecy_successed;
					}
					ToastUtil.show(this, msgId);
				}
				InputUtil.hideSoftInput(questionEdit, this);
				InputUtil.hideSoftInput(answerEdit, this);
				finish();
				break;
			// Back and skip both leave without saving anything.
			case R.id.back_btn:
			case R.id.title_skip:
				AndroidUtil.end(this);
				break;
			case R.id.secrecy_question_more:
				InputUtil.hideSoftInput(questionEdit, this);
				// The popup is built once and then reused, so its list reflects the stored
				// question as it was at the first opening.
				if (questionPopup == null)
				{
					ListView questionListView = new ListView(this);
					questionListView.setDividerHeight(0);
					questionAdapter = new ArrayAdapter(this, R.layout.layout_question_item, loadQuestions());
					questionListView.setAdapter(questionAdapter);
					// Example: a 1080px screen, a 96px button and 18dp equal to 54px give 1080 -
					// 96 - 108 = 876px.
					int width = ScreenUtil.getDisplayMetrics(this).widthPixels - questionMoreButton.getMeasuredWidth() - DensityUtil.dp2px(this, 18.0f) * 2;
					// Passing true makes the popup focusable so it takes touches, and outside
					// touches dismiss it.
					questionPopup = new PopupWindow(questionListView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
					questionPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
					questionPopup.setTouchable(true);
					questionPopup.setOutsideTouchable(true);
					questionPopup.setOnDismissListener(new QuestionDismissListener(this));
					questionListView.setOnItemClickListener(new QuestionItemClickListener(this));
				}
				setWindowAlpha(0.8f);
				questionPopup.showAsDropDown(questionEdit);
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_set);

		// If both extras are set, check mode wins because onCreate tests it first and returns
		// early.
		resetMode = getIntent().getBooleanExtra("reset", false);
		checkMode = getIntent().getBooleanExtra("check", false);

		setupActivity();
		
		findViewById(R.id.back_btn).setOnClickListener(this);
		TextView msgText = (TextView) findViewById(R.id.title_text);

		TextView titleSkip = (TextView) findViewById(R.id.title_skip);
		titleSkip.setOnClickListener(this);
		// The skip link is marked as shown in the prefs as soon as it is made visible.
		if (SecurityPrefs.getInstance().shouldShowSecuritySkip())
		{
			titleSkip.setVisibility(View.VISIBLE);
			SecurityPrefs.getInstance().setSecuritySkipShown();
		}

		TextView secrecyTitle = (TextView) findViewById(R.id.secrecy_title);
		View questionView = findViewById(R.id.secrecy_question_view);
		questionEdit = (EditText) findViewById(R.id.secrecy_question_edit);
		questionMoreButton = (ImageView) findViewById(R.id.secrecy_question_more);
		questionMoreButton.setOnClickListener(this);
		answerEdit = (EditText) findViewById(R.id.secrecy_answer_edit);

		findViewById(R.id.confirm_button).setOnClickListener(this);
		TextView tipText = (TextView) findViewById(R.id.secrecy_tip);

		// In check mode the stored question is shown read-only with no dropdown, and the return
		// skips the setup titles below.
		if (checkMode)
		{
			msgText.setText(R.string.check_secrecy);
			tipText.setText(R.string.secrecy_message_1);
			questionView.setBackground(null);
			questionEdit.setText(SecurityPrefs.getInstance().getQuestion());
			questionEdit.setEnabled(false);
			questionEdit.setFocusable(false);
			questionMoreButton.setVisibility(View.GONE);
			titleSkip.setVisibility(View.GONE);
			secrecyTitle.setVisibility(View.GONE);
			return;
		}

		if (resetMode)
		{
			msgText.setText(R.string.reset_secrecy);
			tipText.setText(R.string.secrecy_message_0);
			titleSkip.setVisibility(View.GONE);
		}
		else
		{
			// First-time setup pre-fills a preset question and moves focus to the answer field.
			questionEdit.setText(R.string.secrecy_0);
			questionEdit.clearFocus();
			answerEdit.requestFocus();
			msgText.setText(R.string.set_secrecy);
			tipText.setText(R.string.secrecy_message_0);
		}
	}

}
