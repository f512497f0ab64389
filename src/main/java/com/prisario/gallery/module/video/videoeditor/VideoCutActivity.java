/*
 * Lets the user trim a video. VideoPlayer plays on a SurfaceView, and ThumbnailLoader fills the
 * VideoCutRangeView background. The range view's fractions become positions by multiplying them by
 * the video's duration. Controls stay disabled until onPrepared. Saving asks for a name, then
 * VideoCutter exports the selected span under DCIM/Camera while CutProgressDialog shows progress.
 */
package com.prisario.gallery.module.video.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import app.common.DateFormatter2;
import com.lb.library.AndroidUtil;
import util.StatusBarUtils;
import util.ToastUtils;

import media.album.photo.gallery.R;

public class VideoCutActivity extends BaseActivity implements SurfaceHolder.Callback, VideoCutRangeView.RangeListener, VideoPlayer.PlayerListener, View.OnClickListener, ThumbnailLoader.ThumbnailListener, CutListener {
  private View container;
  private VideoCutRangeView rangeView;
  private SurfaceView surfaceView;
  private VideoPlayer player;
  private ThumbnailLoader thumbnailLoader;
  private TextView startTimeView, selectTimeView, endTimeView;
  private ImageView saveButton;
  private ImageView playButton;
  private ImageEntity video;
  private CutProgressDialog progressDialog;
  private VideoCutter exporter;

  /**
   * The entity travels as the video extra, which initView reads back; onCutFinished sets result
   * code 4 on success.
   */
  public static void startForResult(Activity activity, ImageEntity item, int requestCode) {
    Intent intent = new Intent(activity, VideoCutActivity.class);
    intent.putExtra("video", item);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_video_cut;
  }

  @Override
  protected boolean initData(Bundle savedInstanceState) {
    // Keeps the screen on while shown. On API 21+ the layout also extends under the status bar,
    // which status_bar_space then pads.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    if (Build.VERSION.SDK_INT >= 21)
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    return super.initData(savedInstanceState);
  }

  @Override
  protected void initView(View root, Bundle savedInstanceState) {
    super.initView(root, savedInstanceState);
    video = getIntent().getParcelableExtra("video");
    // Without a video the screen closes before the player, loader or views are set up.
    if (video == null) {
      finish();
      return;
    }
    StatusBarUtils.applyStatusBarPadding(findViewById(R.id.status_bar_space));
    findViewById(R.id.title_back).setOnClickListener(this);
    saveButton = findViewById(R.id.title_save);
    saveButton.setOnClickListener(this);
    playButton = findViewById(R.id.video_cut_play);
    playButton.setOnClickListener(this);
    this.container = findViewById(R.id.video_cut_container);
    this.container.setOnClickListener(this);
    surfaceView = findViewById(R.id.surfaceView);
    surfaceView.getHolder().addCallback(this);
    rangeView = findViewById(R.id.video_cut_range_view);
    rangeView.setListener(this);
    startTimeView = findViewById(R.id.start_time);
    endTimeView = findViewById(R.id.end_time);
    selectTimeView = findViewById(R.id.select_time);
    player = new VideoPlayer();
    player.setListener(this);
    player.setVideo(video);
    // Nothing is usable until onPrepared enables the controls.
    this.setControlsEnabled(false);
    thumbnailLoader = new ThumbnailLoader();
    thumbnailLoader.setListener(this);
    thumbnailLoader.loadThumbnails(rangeView, video);
  }

  private void setControlsEnabled(boolean enabled) {
    playButton.setEnabled(enabled);
    saveButton.setEnabled(enabled);
    rangeView.setEnabled(enabled);
    this.container.setEnabled(enabled);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.title_back) {
      onBackPressed();
    } else if (id == R.id.video_cut_play) {
      player.play();
    } else if (id == R.id.video_cut_container) {
      player.togglePlay();
    } else if (id == R.id.title_save) {
      showSaveDialog();
    }
  }

  @Override
  public void onPrepared(ImageEntity item) {
    player.play();
    // Sets the labels for the full 0..1 range; fromUser is false, so the player's start and end
    // positions are left alone.
    this.onRangeChanged(rangeView, false, 0f, 1f);
    this.setControlsEnabled(true);
    // The handles must stay 1000 duration units apart, as a fraction, e.g. 1000 / 20000 = 0.05 of
    // the bar.
    rangeView.setMinGap(1000f / item.getDuration());
    // Posted so the parent's laid-out size is read. Example: a 1080x1920 parent and a 1920x1080
    // video fail the wider-than test, giving width 1080 and height 1080*1080/1920 = 607.
    surfaceView.post(new Runnable() {
      @Override
      public void run() {
        // Fit the surface inside its parent while keeping the video's aspect ratio
        View parent = (View) surfaceView.getParent();
        int parentWidth = parent.getWidth(), parentHeight = parent.getHeight();
        int videoWidth = item.getWidth(), videoHeight = item.getHeight();

        int targetWidth, targetHeight;
        if (parentWidth * videoHeight > parentHeight * videoWidth) {
          targetHeight = parentHeight;
          targetWidth = (int) ((float) (parentHeight * videoWidth) / videoHeight);
        } else {
          targetWidth = parentWidth;
          targetHeight = (int) ((float) (parentWidth * videoHeight) / videoWidth);
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        lp.width = targetWidth;
        lp.height = targetHeight;
        surfaceView.setLayoutParams(lp);
      }
    });

    // The player ends up paused; the play button or a tap on the container starts it.
    player.pause();
  }

  @Override
  public void onPositionChanged(int value) {
    // Reported with fromUser false, so onProgressChanged does not seek back; e.g. position 5000 of
    // 20000 gives 0.25.
    float progress = value / (float) video.getDuration();
    rangeView.setProgress(progress, false);
  }

  @Override
  public void onPlayStateChanged(boolean playing) {
    playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Each may be null if initView returned early.
    if (player != null) player.release();
    if (thumbnailLoader != null) thumbnailLoader.release();
    if (exporter != null) exporter.cancel();
  }


  @Override
  protected void onPause() {
    super.onPause();
    player.pause();
  }

  @Override
  public void onProgressChanged(VideoCutRangeView view, boolean fromUser, float progress) {
    // Only user drags seek, e.g. 0.25 of 20000 seeks to 5000.
    if (fromUser) player.seekTo((int) (progress * video.getDuration()), false);
  }

  @Override
  public void onRangeChanged(VideoCutRangeView view, boolean fromUser, float start, float end) {
    // Example: start 0.1, end 0.6 and duration 20000 give 2000 and 12000, and the label shows
    // 10000 formatted.
    int startPos = (int) (start * video.getDuration());
    int endPos = (int) (end * video.getDuration());
    // Only user changes reach the player, and only positions that differ are set.
    if (fromUser) {
      if (player.getStartPosition() != startPos) player.setStartPosition(startPos);
      if (player.getEndPosition() != endPos) player.setEndPosition(endPos);
    }

    startTimeView.setText(DateFormatter2.formatDuration(startPos));
    endTimeView.setText(DateFormatter2.formatDuration(endPos));
    selectTimeView.setText(getString(R.string.cut_video_select_time, DateFormatter2.formatDuration(endPos - startPos)));
  }

  @Override
  public void onThumbnailLoaded(int position, ImageEntity item, Bitmap bitmap) {
    // Setting the bitmap also stops the range view's blinking dots and lets it accept touches.
    rangeView.setBackgroundBitmap(bitmap);
  }

  // SurfaceHolder.Callback

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    player.setSurfaceHolder(holder);
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {

  }

  private void showSaveDialog() {
    new SaveNameDialog(this, video, new SaveNameDialog.OnSaveListener() {
      @Override
      public void onSave(String name) {
        // The save does nothing while a cut is already running.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera" + "/" + name;
        if (VideoCutter.isRunning()) return;
        progressDialog = new CutProgressDialog(VideoCutActivity.this);
        progressDialog.show();
        VideoCutActivity.this.startExport(path);
      }
    }).show();
  }

  private void startExport(String path) {
    // Checked again so a direct call cannot start a second cut. The times come from the range
    // view's fractions, not from the player.
    if (VideoCutter.isRunning()) return;
    long startTime = (long) (rangeView.getStartFraction() * video.getDuration());
    long endTime = (long) (rangeView.getEndFraction() * video.getDuration());
    exporter = new VideoCutter();
    exporter.start(video, path, startTime, endTime, this);
    player.pause();
  }

  @Override
  public void onCutProgress(float progress) {
    // The 0..1 progress is shown as a percentage, e.g. 0.42 shows 42; zero is skipped.
    if (progressDialog != null && progress > 0)
      progressDialog.setProgress((int) (progress * 100));
  }

  @Override
  public void onCutFinished(String newPath) {
    // On success the result is set and the screen finished only if the progress dialog exists. A
    // null path shows the error toast and then calls AndroidUtil.end.
    if (newPath != null) {
      if (progressDialog != null) {
        progressDialog.dismiss();
        ToastUtils.show(this, newPath);
        setResult(4);
        finish();
      }
    } else {
      if (progressDialog != null) progressDialog.dismiss();
      ToastUtils.show(this, R.string.video_cut_error);
      AndroidUtil.end(this);
    }
  }
}
