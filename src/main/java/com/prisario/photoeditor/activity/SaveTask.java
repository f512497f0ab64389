/*
 * Renders the collage container into a bitmap at the configured save width on a background thread,
 * using the settings' format and save directory. It writes the bitmap to a file named from the
 * current time, asks the media scanner to index it, and then posts SaveDoneRunnable to the UI
 * thread.
 */
package com.prisario.photoeditor.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.photo.editor.util.BitmapUtils;
import com.photo.editor.util.MediaScanner;
import com.photo.editor.util.SaveSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

class SaveTask implements Runnable {
   final GridCollageActivity activity;
   final boolean transparent;

   SaveTask(GridCollageActivity activity, boolean transparent) {
      this.activity = activity;
      this.transparent = transparent;
   }

   @Override
   public void run() {
      // format 0 saves as JPEG, anything else as PNG
      int format = SaveSettings.getInstance().getFormat();
      String ext = format == 0 ? ".jpg" : ".png";
      int saveWidth = SaveSettings.getInstance().getWidth();
      // The scale maps the on-screen width to the save width, e.g. a save width of 2160 with a
      // 1080x1080 container gives 2.0 and a 2160x2160 bitmap.
      float drawScale = (float) saveWidth / activity.collageContainer.getWidth();
      Bitmap resultBitmap = Bitmap.createBitmap(saveWidth, (int) (activity.collageContainer.getHeight() * drawScale), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(resultBitmap);
      // JPEG has no alpha channel; the white fill is drawn only for JPEG when transparent is
      // false.
      if (ext.equals(".jpg") && !transparent) {
         canvas.drawColor(Color.WHITE);
      }
      canvas.scale(drawScale, drawScale);
      activity.collageContainer.draw(canvas);
      // The quoted IMG is literal text, so names look like IMG_ followed by date_time and the
      // extension; two saves within the same second give the same name.
      SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
      Long now = System.currentTimeMillis();
      String fileName = dateFormat.format(now) + ext;
      File saveFile = new File(SaveSettings.getInstance().getSaveDir(), fileName);
      BitmapUtils.saveBitmap(resultBitmap, saveFile, format == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, false);
      new MediaScanner(activity.getApplication(), saveFile, "image/*", null);
      activity.runOnUiThread(new SaveDoneRunnable(this, saveFile));
   }
}
