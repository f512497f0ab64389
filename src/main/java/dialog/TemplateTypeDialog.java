/*
 * Shows one template type's templates as a three-column grid of previews and opens the one tapped
 * in the template editor. show copies the given templates into the dialog's own list, sets the
 * title and displays the dialog; the adapter reads from that list. On a tap, open checks for an
 * unpacked frame file. If it is missing, open downloads and unpacks the archive, then on the UI
 * thread either starts the editor or reports the failure. start launches the editor, closes the
 * dialog and then posts TemplateSelectedEvent.
 */
package dialog;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.TemplateBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.event.MainThreadEventBus;
import app.event.TemplateSelectedEvent;
import download.DownloadListener;
import file.ZipUtils;
import helper.NameFormatter;
import media.album.photo.gallery.R;
import resource.DownloadHelper;
import resource.LibraryPaths;

/**
 * The templates of one type, as a grid of previews. A tap on one opens it in the template editor,
 * first downloading and unpacking its archive when it is not there yet; then the dialog closes
 * and a TemplateSelectedEvent is posted.
 */
public class TemplateTypeDialog extends AppCompatDialog {
    private final Activity activity;
    private final TextView title;
    private final List<TemplateBean.Template> templates = new ArrayList<>();
    private final RecyclerView.Adapter adapter;

    public TemplateTypeDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.e3c_dialog_template_type);
        title = findViewById(R.id.e3cTemplateTypeTitle);
        RecyclerView list = findViewById(R.id.e3cTemplateTypeList);
        list.setLayoutManager(new GridLayoutManager(activity, 3));
        // One fixed height for every cell, while the width fills the grid column.
        final int size = activity.getResources().getDimensionPixelSize(R.dimen.e3c_template_preview);
        adapter = new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return templates.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView view = new ImageView(activity);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setBackgroundResource(R.color.e3c_preview_bg);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                TemplateBean.Template template = templates.get(position);
                Glide.with(activity).load(LibraryPaths.RESOURCE_URL + template.getPreview()).into((ImageView) holder.itemView);
                // The position is read at tap time, not bind time, so a click opens the template
                // the cell shows even after the list has changed since binding.
                holder.itemView.setOnClickListener(v -> open(templates.get(holder.getAdapterPosition())));
            }
        };
        list.setAdapter(adapter);
    }

    public void show(TemplateBean.Type type, List<TemplateBean.Template> templates) {
        title.setText(NameFormatter.format(activity, type.getType()));
        // Copies into the dialog's own list so later changes to the caller's list do not reach the
        // adapter; notifyDataSetChanged then rebinds every cell.
        this.templates.clear();
        this.templates.addAll(templates);
        adapter.notifyDataSetChanged();
        show();
    }

    private void open(final TemplateBean.Template template) {
        // The frame entry inside the unpacked folder marks a template as ready; when it exists the
        // download is skipped entirely.
        if (new File(template.getUnzipPath(), "frame").exists()) {
            start(template);
            return;
        }
        DownloadHelper.download(template.getDownloadPath(), template.getSavePath(), true, new DownloadListener() {
            @Override
            public void onDownloadStart(String key) {
            }

            @Override
            public void onDownloadProgress(String key, long downloaded, long total) {
            }

            @Override
            public void onDownloadFinished(String key, final int status) {
                // Removes this one-off listener so it hears no further events for the key.
                DownloadHelper.removeListener(key, this);
                // Status 0 is success; unpacking is attempted only then, and ready is false if
                // either the download or the unpacking fails.
                final boolean ready = status == 0 && ZipUtils.ensureUnzipped(template.getSavePath(), template.getUnzipPath());
                activity.runOnUiThread(() -> {
                    // The activity may have closed during the download, in which case the result
                    // is dropped.
                    if (activity.isDestroyed()) {
                        return;
                    }
                    if (ready) {
                        start(template);
                    } else {
                        DownloadHelper.showDownloadFailed(activity);
                    }
                });
            }
        });
    }

    private void start(TemplateBean.Template template) {
        TemplateActivity.start(activity, template, null);
        // Dismissed after launching and before posting the event, so listeners of
        // TemplateSelectedEvent find the dialog already closed.
        dismiss();
        MainThreadEventBus.getInstance().post(new TemplateSelectedEvent());
    }
}
