package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog2.ConfirmDialog;
import app.dialog2.DraftNameDialog;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.model.draft.DraftEntity;
import manager.DraftManager;
import media.album.photo.gallery.R;
import util.PathUtil;

/** Job 64: the saved drafts are listed, renamed, copied, deleted together and reopened in their editor. */
@RunWith(RobolectricTestRunner.class)
public class DraftJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private DraftEntity draft(String name, int type) throws Exception {
        File dir = new File(PathUtil.getDirectory("Draft"), name.replace(' ', '_'));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "thumb"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DraftEntity draft = new DraftEntity();
        draft.setName(name);
        draft.setType(type);
        draft.setPath(dir.getAbsolutePath());
        return draft;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View item(DraftActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.draft_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void menu(DraftActivity activity, int position, int action) throws Exception {
        item(activity, position).findViewById(R.id.delete).performClick();
        java.lang.reflect.Field field = DraftActivity.class.getDeclaredField("popupMenu");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(activity);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(action).performClick();
        idle();
    }

    @Test
    public void draftsAreRenamedCopiedDeletedAndReopened() throws Exception {
        DraftEntity photo = draft("Beach", 0);
        DraftEntity collage = draft("Party", 1);
        DraftManager.saveDrafts(new ArrayList<>(Arrays.asList(photo, collage)));
        DraftActivity activity = Robolectric.buildActivity(DraftActivity.class).setup().get();
        idle();
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.draft_list)).getAdapter().getItemCount());
        assertEquals("Beach", ((TextView) item(activity, 0).findViewById(R.id.title)).getText().toString());

        // rename: a blank name is refused and the dialog stays, a real one is kept
        menu(activity, 0, R.id.draftRename);
        DraftNameDialog nameDialog = (DraftNameDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(DraftNameDialog.class.getSimpleName());
        EditText name = nameDialog.getDialog().findViewById(R.id.editName);
        assertEquals("Beach", name.getText().toString());
        name.setText("   ");
        nameDialog.getDialog().findViewById(R.id.btnConfirm).performClick();
        idle();
        assertTrue(nameDialog.isAdded());
        name.setText("Beach day");
        nameDialog.getDialog().findViewById(R.id.btnConfirm).performClick();
        idle();
        assertEquals("Beach day", DraftManager.getDrafts().get(0).getName());
        assertEquals("Beach day", ((TextView) item(activity, 0).findViewById(R.id.title)).getText().toString());

        // copy: a new folder with the thumbnail, listed right after the original
        menu(activity, 0, R.id.draftCopy);
        List<DraftEntity> saved = DraftManager.getDrafts();
        assertEquals(3, saved.size());
        assertEquals("Beach day copy", saved.get(1).getName());
        assertTrue(new File(saved.get(1).getPath(), "thumb").isFile());
        assertEquals("Party", saved.get(2).getName());

        // tapping a photo draft reopens it in the photo editor
        item(activity, 0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), opened.getComponent().getClassName());
        EditorParams params = opened.getParcelableExtra(EditorParams.TAG);
        assertEquals(photo.getPath(), params.getDraftEntity().getPath());

        // long press selects, select all, delete after confirming: list and folders are gone
        item(activity, 0).performLongClick();
        View selectAll = activity.findViewById(R.id.item_edit);
        assertEquals(View.VISIBLE, selectAll.getVisibility());
        selectAll.performClick();
        activity.findViewById(R.id.edit_delete).performClick();
        idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ConfirmDialog.class.getSimpleName());
        confirm.getDialog().findViewById(R.id.btnOk).performClick();
        idle();
        assertTrue(DraftManager.getDrafts().isEmpty());
        assertFalse(new File(photo.getPath()).exists());
        assertFalse(new File(saved.get(1).getPath()).exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.draft_empty).getVisibility());
        assertEquals(View.GONE, selectAll.getVisibility());
    }
}
