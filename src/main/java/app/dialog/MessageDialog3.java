/*
 * Bottom sheet with one message line, an action button and a cancel button. The message and the
 * action listener can be set before or after the view exists, because each setter stores the value
 * for onCreateContentView and also applies it at once if the view was already built.
 */
package app.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import theme.Theme;
import theme.ThemeManager;

import media.album.photo.gallery.R;

import ui.BaseSheet;

public class MessageDialog3 extends BaseSheet {
  private TextView messageView;
  private TextView actionView;

  private String message;
  private View.OnClickListener actionListener;

  @Override
  protected Drawable getBackgroundDrawable() {
    // The background follows the current theme: the black rounded drawable for dark themes and the
    // white one otherwise.
    Theme theme = ThemeManager.getInstance().getCurrentTheme();
    int backgroundRes = R.drawable.background_round_corner_white;
    if (theme.isDark()) {
      backgroundRes = R.drawable.background_round_corner_black;
    }
    return activity.getResources().getDrawable(backgroundRes);
  }

  @Override
  protected View onCreateContentView(
      LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    View contentView = layoutInflater.inflate(R.layout.dialog_common_message3, null);
    messageView = contentView.findViewById(R.id.message_text_title);
    actionView = contentView.findViewById(R.id.ok_btn);
    // An empty or null message leaves the layout's own text in place.
    if (!TextUtils.isEmpty(message)) {
      messageView.setText(message);
    }
    if (actionListener != null) {
      actionView.setOnClickListener(actionListener);
    }
    // Cancel dismisses without calling the action listener.
    contentView.findViewById(R.id.cancel_btn).setOnClickListener(v -> dismiss());
    return contentView;
  }

  public void setActionListener(View.OnClickListener actionListener) {
    this.actionListener = actionListener;
    if (actionView != null) {
      actionView.setOnClickListener(actionListener);
    }
  }

  public void setMessage(String message) {
    this.message = message;
    if (messageView != null) {
      messageView.setText(message);
    }
  }
}
