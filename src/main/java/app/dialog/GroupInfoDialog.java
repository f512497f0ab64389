/*
 * Shows a bottom sheet with the details of one media group, which is passed in as a parcelable
 * argument. newInstance packs the entity and a has-path flag into the arguments, and
 * onCreateContentView reads them back to fill the title, date, size, count and location rows.
 * updatePeekHeight sizes the collapsed sheet from the screen height and the orientation.
 */
package app.dialog;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.gallery.entity.GroupEntity;

import app.common.DateFormatter2;
import app.util.DisplayUtils;

import java.io.File;

import media.album.photo.gallery.R;

import ui.BaseSheet;

public class GroupInfoDialog extends BaseSheet {
  public GroupEntity groupEntity;

  /**
   * The bundle keys "group_key" and "has_path" must match the ones read back in
   * onCreateContentView.
   */
  public static GroupInfoDialog newInstance(GroupEntity groupEntity, boolean hasPath) {
    GroupInfoDialog groupInfoDialog = new GroupInfoDialog();
    Bundle bundle = new Bundle();
    bundle.putParcelable("group_key", groupEntity);
    bundle.putBoolean("has_path", hasPath);
    groupInfoDialog.setArguments(bundle);
    return groupInfoDialog;
  }

  @Override
  protected View onCreateContentView(
      LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
    View view = layoutInflater.inflate(R.layout.dialog_group_info, null);
    // behavior comes from the base sheet and may be absent; when it is present the sheet starts
    // collapsed and skips the collapsed state when dragged down.
    if (behavior != null) {
      behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
      behavior.setSkipCollapsed(true);
    }
    boolean checkPath = false;
    Bundle arguments = getArguments();
    if (arguments != null) {
      groupEntity = arguments.getParcelable("group_key");
      checkPath = arguments.getBoolean("has_path");
    }
    // With no entity the inflated layout is returned unfilled.
    if (groupEntity != null) {
      // The formatted byte size is shown in the view with id info_path_text_view, and the count,
      // through the obtain_pic_num string, in info_size_text_view.
      String size = Formatter.formatFileSize(activity, groupEntity.getSize());
      ((TextView) view.findViewById(R.id.title_text_view))
          .setText(groupEntity.getBucketName());
      ((TextView) view.findViewById(R.id.description_text_view))
          .setText(
              DateFormatter2.formatDate(
                  groupEntity.getLastModify(),
                  "yyyy-MM-dd HH:mm:ss"));
      ((TextView) view.findViewById(R.id.info_path_text_view)).setText(size);
      ((TextView) view.findViewById(R.id.info_size_text_view))
          .setText(getString(R.string.obtain_pic_num, groupEntity.getCount()));
      // When has_path is set, the location row shows the parent directory of the entity's path, so
      // that path must have a parent; otherwise both location views are set to GONE.
      if (checkPath) {
        File file = new File(groupEntity.getPath());
        ((TextView) view.findViewById(R.id.location2_text_view))
            .setText(file.getParentFile().getAbsolutePath());
      } else {
        view.findViewById(R.id.location_group_view).setVisibility(View.GONE);
        view.findViewById(R.id.location2_text_view).setVisibility(View.GONE);
      }
      // Album id 17 hides the sort title row and the sort type row.
      if (groupEntity.getAlbumId() == 17) {
        view.findViewById(R.id.sort_title_view).setVisibility(View.GONE);
        view.findViewById(R.id.sortdistype_text_view).setVisibility(View.GONE);
      }
    }
    return view;
  }

  @Override
  protected void updatePeekHeight(BottomSheetBehavior bottomSheetBehavior, boolean landscape, boolean fullscreen) {
    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    // The peek height is 68% of the real screen height in landscape and 90% of the screen height
    // otherwise, truncated to int; a 2000 px portrait screen gives 1800 px.
    bottomSheetBehavior.setPeekHeight(
        (int)
            ((float) ((landscape ? DisplayUtils.getRealScreenHeight(activity) : DisplayUtils.getScreenHeight(activity))) * (landscape ? 0.68f : 0.9f)));
  }
}
