/*
 * Full-screen dialog fragment that lists subtitle search results for a request and downloads the
 * one the user picks. SubtitleAdapter binds each SubtitleInfo to a SubtitleViewHolder. Tapping a
 * row stores that subtitle in selectedSubtitle, which every holder compares against to show its
 * check icon. The download button hands the selection to SubtitleDownloadDialog and
 * SubtitleDownloader, and dismissing resumes playback in VideoPlayActivity if it had been playing.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import theme.Theme;
import theme.ThemeManager;

import app.subtitle.SubtitleCallback;

import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import app.util.AppHolder;
import util.ColorStateUtils;
import app.util.ListUtil;
import util.StringUtils;
import util.ToastUtils;

import theme.ThemeConfig;

import app.player.PlayerManager;

import app.download.SubtitleDownloader;

import web.UrlOpener;

import java.util.ArrayList;
import java.util.List;

import app.common.StoragePaths;
import media.album.photo.gallery.R;

public class SubtitleDialog2 extends BaseDialogFragment implements View.OnClickListener {
  private final SubtitleRequest request;
  /**
   * Kept by reference; each element is cast to SubtitleInfo when it is bound.
   */
  private final List subtitles;
  private final SubtitleCallback callback;
  /**
   * Null until the user taps a row, and the download button will not proceed while it is null.
   */
  private SubtitleInfo selectedSubtitle;
  private SubtitleAdapter adapter;

  public SubtitleDialog2(Context context, SubtitleRequest request, ArrayList subtitles, SubtitleCallback callback) {
    this.request = request;
    this.subtitles = subtitles;
    this.callback = callback;
  }

  @Override
  protected Drawable getBackgroundDrawable() {
    return new ColorDrawable(getBackgroundColor());
  }

  @Override
  protected final int getWindowWidth(Configuration newConfig) {
    // The dialog fills the width; getHeight does the same for the height.
    return ViewGroup.LayoutParams.MATCH_PARENT;
  }

  @Override
  protected final int getWindowHeight(Configuration newConfig) {
    return ViewGroup.LayoutParams.MATCH_PARENT;
  }

  @Override
  public boolean isCanceledOnTouchOutside() {
    return true;
  }

  @Override
  public boolean isFullScreen() {
    return true;
  }

  @Override
  protected boolean isDimAmountEnabled() {
    return true;
  }

  @Override
  public void onDismissed() {
    super.onDismissed();
  }

  @Override
  protected void setupWindowAttributes(WindowManager.LayoutParams attrs) {
    // From API 28 the window may extend into the short-edge display cutout; this is set before the
    // base class applies the rest of the attributes.
    if (Build.VERSION.SDK_INT >= 28) {
      attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
    super.setupWindowAttributes(attrs);
  }

  public void openUrl(Activity activity, String url) {
    UrlOpener.open(activity, url);
  }

  @Override
  public void onClick(View v) {
    // Only the download and cancel buttons are wired to this listener, in onCreateView.
    int id = v.getId();
    if (id == R.id.subtitle_download_btn) {
      if (selectedSubtitle != null) {
        // This dialog closes first. Then the progress dialog appears and the download starts; its
        // result goes to that progress dialog, which closes itself on it.
        dismiss();
        SubtitleDownloadDialog downloadDialog =
            new SubtitleDownloadDialog(activity, request, selectedSubtitle);
        downloadDialog.show();
        SubtitleDownloader.download(
            activity,
            request,
            selectedSubtitle,
            StoragePaths.getSubtitleDir(),
            downloadDialog);
        // After the download starts, the URL held in the subtitle_how_to_download string is opened
        // in whichever activity is on top.
        openUrl(AppHolder.getInstance().getTopActivity(), activity.getString(R.string.subtitle_how_to_download));
      } else {
        // Reached when no row has been tapped yet; the dialog stays open.
        ToastUtils.show(activity, R.string.subtitle_choose);
      }
    } else if (id == R.id.subtitle_cancel_btn) {
      dismiss();
    }
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
    View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_subtitle, null);
    View outView = contentView.findViewById(R.id.subtitle_view);
    // The current theme must be a ThemeConfig, because it is cast here to read the dialog
    // background.
    ThemeConfig theme = (ThemeConfig) ThemeManager.getInstance().getCurrentTheme();
    outView.setBackground(theme.getDialogBackground());
    RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.subtitle_list_rv);
    recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
    recyclerView.setAdapter(adapter = new SubtitleAdapter(LayoutInflater.from(activity)));
    
    // With more than 5 subtitles the list container is fixed to DialogHelper.getDialogMaxHeight()
    // and the list scrolls; with 5 or fewer it keeps the layout's height. For example, 6 results
    // trigger the cap.
    if (subtitles.size() > 5) {
      android.view.ViewGroup.LayoutParams layoutParams = outView.getLayoutParams();
      layoutParams.height = DialogHelper.getDialogMaxHeight();
      outView.setLayoutParams(layoutParams);
    }

    contentView.findViewById(R.id.subtitle_cancel_btn).setOnClickListener(this);
    contentView.findViewById(R.id.subtitle_download_btn).setOnClickListener(this);
    // On dismiss, playback restarts only when the host is VideoPlayActivity and it reports that it
    // was playing.
    setOnDismissListener(
        dialog -> {
          BActivity activity = this.activity;
          if (activity instanceof VideoPlayActivity) {
            if (((VideoPlayActivity) activity).wasPlaying()) {
              PlayerManager.getInstance().play();
            }
          }
        });
    return contentView;
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      final Window window = dialog.getWindow();
      if (window != null) {
        // Reapplied on every start: full-size window, centered, and drawn behind the system bars.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        WindowCompat.setDecorFitsSystemWindows(window, false);
      }
    }
  }

  /**
   * Raw adapter type: onBindViewHolder casts each holder to SubtitleViewHolder, the only type
   * onCreateViewHolder creates.
   */
  private class SubtitleAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;

    public SubtitleAdapter(LayoutInflater inflater) {
      this.inflater = inflater;
    }

    @Override
    public int getItemCount() {
      return ListUtil.getSize(subtitles);
    }

    public void bindViewHolder(SubtitleViewHolder holder, int position) {
      holder.bind((SubtitleInfo) subtitles.get(position));
    }

    @Override
    public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = inflater.inflate(R.layout.dialog_subtitle_item, parent, false);
      SubtitleViewHolder holder = new SubtitleViewHolder(itemView);
      return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
      bindViewHolder((SubtitleViewHolder) viewHolder, i);
    }
  }

  private class SubtitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final TextView nameView;
    private final ImageView checkIcon;
    private SubtitleInfo subtitle;

    public SubtitleViewHolder(View itemView) {
      super(itemView);
      nameView = itemView.findViewById(R.id.subtitle_item_name_tv);
      checkIcon = itemView.findViewById(R.id.subtitle_item_check_iv);
      itemView.setOnClickListener(this);
      // Text color and check tint are taken from the theme once, when the holder is created, so
      // rebinding does not refresh them.
      Theme theme = ThemeManager.getInstance().getCurrentTheme();
      nameView.setTextColor(theme.getTextColor());
      ImageViewCompat.setImageTintList(checkIcon, ColorStateUtils.createColorStateList(theme.getTextColor(), theme.getAccentColor()));
    }

    private CharSequence buildLabel(SubtitleInfo subtitle2) {
      String name = subtitle2.getName();
      // The suffix " detail,size" gets the theme text color.
      // Example: name "a.srt", detail "English" and size "12 KB" give "a.srt English,12 KB", and
      // the span covers indices 5 to 19.
      String state =
          " " + subtitle2.getDetail() + "," + Formatter.formatFileSize(itemView.getContext(), subtitle2.getSize());
      SpannableStringBuilder spannableStringBuilder =
          new SpannableStringBuilder(name + state);
      Theme theme = ThemeManager.getInstance().getCurrentTheme();
      spannableStringBuilder.setSpan(
          new ForegroundColorSpan(theme.getTextColor()), name.length(), name.length() + state.length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      return spannableStringBuilder;
    }

    private void updateSelectedState() {
      // The check icon's selected state shows whether this row's subtitle equals the current
      // selection by StringUtils.isEqual.
      checkIcon.setSelected(StringUtils.isEqual(selectedSubtitle, subtitle));
    }

    public void bind(SubtitleInfo subtitle2) {
      this.subtitle = subtitle2;
      nameView.setText(buildLabel(subtitle2));
      updateSelectedState();
    }

    @Override
    public void onClick(View v) {
      // Tapping the row that is already selected does nothing. Otherwise every row is notified
      // with the "updateState" payload. Because the payload version of onBindViewHolder is not
      // overridden, RecyclerView's default calls the two-argument bind, which rebuilds each row's
      // label and check state.
      if (!StringUtils.isEqual(selectedSubtitle, subtitle)) {
        selectedSubtitle = subtitle;
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateState");
      }
    }
  }
}
