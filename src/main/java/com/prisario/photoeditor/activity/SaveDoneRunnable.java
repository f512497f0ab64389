/*
 * Runs on the UI thread after SaveTask has written the image. It clears the unsaved flag, lifts
 * the touch block and opens the saved file in a viewer. When transparent is false it puts back the
 * collage foreground that startSaving removed before drawing.
 */
package com.prisario.photoeditor.activity;

import com.photo.editor.R;
import com.photo.editor.util.IntentUtils;

import java.io.File;

class SaveDoneRunnable implements Runnable {
   final File file;
   final SaveTask saveTask;

   SaveDoneRunnable(SaveTask saveTask, File file) {
      this.saveTask = saveTask;
      this.file = file;
   }

   @Override
   public void run() {
      saveTask.activity.hasUnsavedChanges = false;
      saveTask.activity.setLoading(false);
      String newPath = file.getAbsolutePath();
      IntentUtils.viewImage(saveTask.activity, newPath);
      // restore the foreground removed before drawing
      if (!saveTask.transparent) {
         int resourceId = R.drawable.collage_foreground;
         saveTask.activity.collageContainer.setForeground(saveTask.activity.getResources().getDrawable(resourceId));
      }
   }
}
