/*
 * Shows the frames of one type in a three-column grid inside a plain Dialog. showFrames stores the
 * list and the current frame, sets the title from the type, refreshes the adapter and shows the
 * dialog. The adapter reads those fields on every bind. A tap posts a FrameSelectEvent on
 * MainThreadEventBus with the frame held in the item's tag, then dismisses the dialog.
 */
package app.dialog2;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.entity.FrameBean;

import java.util.List;

import app.event.FrameSelectEvent;
import app.event.MainThreadEventBus;
import helper.NameFormatter;
import loader.ImageLoader;
import media.album.photo.gallery.R;
import resource.LibraryPaths;

/**
 * All frames of one type in a grid. Tapping one announces it (FrameSelectEvent) and closes the
 * list; downloading stays with the frame lists of the tools.
 */
public class FrameListDialog extends Dialog {
    private final AppCompatActivity activity;
    private final RecyclerView grid;
    private final TextView title;
    /**
     * Raw List whose items are cast to FrameBean.Frame. It stays null until showFrames is called,
     * and the adapter counts that as zero items.
     */
    private List frames;
    private FrameBean.Frame selected;

    public FrameListDialog(AppCompatActivity activity) {
        super(activity);
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_frame_list, null);
        title = view.findViewById(R.id.frameListTitle);
        grid = view.findViewById(R.id.frameListGrid);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = LayoutInflater.from(activity).inflate(R.layout.item_frame_grid, parent, false);
                // The listener is attached once per view holder but reads the frame from the tag,
                // which every bind resets, so a recycled item reports its current frame.
                item.setOnClickListener(v -> {
                    MainThreadEventBus.getInstance().post(new FrameSelectEvent((FrameBean.Frame) v.getTag()));
                    dismiss();
                });
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                FrameBean.Frame frame = (FrameBean.Frame) frames.get(position);
                holder.itemView.setTag(frame);
                // An item is highlighted when it equals the frame passed to showFrames; with a
                // null selected, no item is highlighted.
                holder.itemView.setSelected(frame.equals(selected));
                // The preview is a path relative to LibraryPaths.baseUrl. The item layout's root
                // must be an ImageView for this cast to work.
                ImageLoader.load(activity, LibraryPaths.baseUrl + frame.getPreview(), (ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return frames == null ? 0 : frames.size();
            }
        });
        setContentView(view);
    }

    public void showFrames(FrameBean.Frame selected, FrameBean.Type type, List frames) {
        this.selected = selected;
        this.frames = frames;
        title.setText(NameFormatter.format(activity, type.getType()));
        // Redraws the whole grid, because both the list and the highlighted frame may have
        // changed.
        grid.getAdapter().notifyDataSetChanged();
        show();
    }
}
