/*
 * Opens DetailIntentActivity to preview one image. The entity is wrapped in a single-element list
 * and stored in DataHolder under the preview_detail key, rather than in the intent, before the
 * activity starts.
 */
package com.prisario.gallery.activity;

import android.content.Intent;

import app.gallery.common.util.DataHolder;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

public class DetailIntentActivity extends DetailActivity {
  public static void startPreview(BaseActivity activity, ImageEntity imageEntity) {
    Intent intent = new Intent(activity, DetailIntentActivity.class);
    List<ImageEntity> list = new ArrayList<>();
    list.add(imageEntity);
    DataHolder.put("preview_detail", list);
    activity.startActivity(intent);
  }
}
