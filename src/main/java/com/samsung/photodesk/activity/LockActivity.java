/*
 * Hosts a lock view and a security question view in one frame, replacing one fragment with the
 * other and setting the title to match. onCreate reads the intent: an update-question request from
 * type 1 opens the question view directly, and any other request opens the lock view with the from
 * type. The forget link opens the question view as an initial step, which back can leave to return
 * to the lock view. finishWithResult reports success to the caller unless the screen was opened to
 * update the question.
 */
package com.samsung.photodesk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.aa;
import android.support.v4.app.ap;
import android.view.View;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.samsung.photodesk.activity.base.BaseActivity;
import com.samsung.photodesk.activity.base.BaseFragment;
import com.samsung.photodesk.activity.fragment.LockFragment;
import com.samsung.photodesk.activity.fragment.QuestionFragment;

import media.album.photo.gallery.R;

public class LockActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	private TextView forgetText;
	private int encryptType;
	/**
	 * Both start false and are read from the intent in onCreate; startHidden decides whether
	 * encryptType is returned.
	 */
	private boolean startHidden = false;
	private boolean updateQuestion = false;

	/**
	 * When updating the question no result is set. Otherwise key_display_private is returned, plus
	 * key_start_hidden and the encrypt type when startHidden. Both paths go through onBackPressed,
	 * which can return to the lock view instead of ending the screen.
	 */
	public final void finishWithResult() {
		if (updateQuestion) {
			onBackPressed();
			return;
		}
		Intent intent = new Intent();
		if (startHidden) {
			intent.putExtra("key_start_hidden", true);
			intent.putExtra("key_encrypt_type", encryptType);
		}
		intent.putExtra("key_display_private", true);
		setResult(RESULT_OK, intent);
		onBackPressed();
	}

	public final void setForgetVisible(boolean visible) {
		forgetText.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public final BaseFragment getContentFragment() {
		return (BaseFragment) c_().a(R.id.lock_framelayout);
	}

	public final void showLockView(int fromType) {
		titleText.setText(R.string.lock_view);
		switchFragment(LockFragment.newInstance(fromType), false);
	}

	public final void showQuestionView(int fromType) {
		titleText.setText(R.string.question_view);
		// Only fromType 1, the forget link, marks the question view as an initial step.
		switchFragment(QuestionFragment.newInstance(fromType), fromType == 1);
	}

	/**
	 * Replaces the frame's content with the fragment, tagged by its class's simple name; only
	 * initial steps make the extra b() call before d().
	 */
	private void switchFragment(BaseFragment fragment, boolean isInitialStep) {
		ap fragmentTransaction = c_().a();
		fragmentTransaction.a();
		fragmentTransaction.b(R.id.lock_framelayout, fragment, fragment.getClass().getSimpleName());
		if (isInitialStep) {
			fragmentTransaction.b();
		}
		fragmentTransaction.d();
	}

	@Override
	public void onBackPressed() {
		BaseFragment fragment = getContentFragment();
		if (fragment != null && (fragment instanceof QuestionFragment)) {
			QuestionFragment questionFragment = (QuestionFragment) fragment;
			aa manager = c_();
			// An initial-step question view returns to the lock view's title and forget link instead
			// of ending the screen, provided manager.e() is positive.
			if (questionFragment.isInitialStep() && manager.e() > 0) {
				manager.c();
				titleText.setText(R.string.lock_view);
				setForgetVisible(true);
				return;
			}
		}
		AndroidUtil.end(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lock_back:
			onBackPressed();
			break;
		case R.id.lock_forget:
			showQuestionView(1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_main);
		applyActionBarHeight();
		findViewById(R.id.lock_back).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.lock_title);
		forgetText = (TextView) findViewById(R.id.lock_forget);
		forgetText.setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			encryptType = intent.getIntExtra("key_encrypt_type", 0);
			startHidden = intent.getBooleanExtra("key_start_hidden", false);
			updateQuestion = intent.getBooleanExtra("key_update_question", false);
			int key_from_type = intent.getIntExtra("key_from_type", 0);
			// An update request from type 1 opens the question view with fromType 0, so it is not
			// an initial step and back ends the screen.
			if (key_from_type == 1 && updateQuestion)
				showQuestionView(0);
			else
				showLockView(key_from_type);
		} else {
			showLockView(0);
		}

	}

}
