/*
 * Lists the photos of a StitchView in a horizontal RecyclerView and deletes a photo from the view
 * when it is tapped. The adapter reads stitchView.getPhotos() on each call rather than keeping a
 * copy. Because of that, refresh (called on show and after each deletion) is enough to pick up
 * changes. The back button asks the activity to dismiss the open operation.
 */
package panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.stitch.StitchView;

import loader.ImageLoader;
import media.album.photo.gallery.R;
import menu.BaseMenuPanel;
import util.DensityUtils;

/**
 * The strip's photos in a row, after them an add button that picks one more photo (the host gets
 * it with request code 49). A tap on a photo removes it while more than one is left.
 */
public class AddPhotoPanel extends BaseMenuPanel implements View.OnClickListener {
    private final StitchActivity activity;
    private final StitchView stitchView;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public AddPhotoPanel(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.activity = activity;
        this.stitchView = stitchView;
        rootView.findViewById(R.id.e3bAddBack).setOnClickListener(this);
        rootView.findViewById(R.id.e3bAddPhoto).setOnClickListener(this);
        RecyclerView list = rootView.findViewById(R.id.e3bAddList);
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(activity).inflate(R.layout.e3b_item_stitch_photo, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The path is cast to Object so that ImageLoader's Object overload is chosen.
                ImageLoader.load(activity, (Object) stitchView.getPhotos().get(position).getRealPath(), (ImageView) holder.itemView);
                holder.itemView.setOnClickListener(v -> {
                    // The position is read at tap time because earlier deletions shift items after
                    // this holder was bound.
                    int index = holder.getAdapterPosition();
                    // The check skips NO_POSITION (-1) and refuses to delete the last photo, so
                    // the strip always keeps at least one.
                    if (index >= 0 && stitchView.getPhotos().size() > 1) {
                        stitchView.deletePhoto(stitchView.getPhotos().get(index));
                        refresh();
                    }
                });
            }

            @Override
            public int getItemCount() {
                // Counts the photos live from the view.
                return stitchView.getPhotos().size();
            }
        };
        list.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.e3b_stitch_add_menu;
    }

    @Override
    public int getPanelHeight() {
        // 120dp converted to pixels for this screen.
        return DensityUtils.dp2px(activity, 120);
    }

    /** Lists the strip's photos again. */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onShow() {
        // Relists the photos, since they may have changed while the panel was hidden.
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.e3bAddPhoto) {
            PhotoSelectActivity.open(activity, 49, new PhotoSelectCallback(), new PhotoSelectParams().setMaxPhotoCount(1));
        } else {
            activity.dismissOperation();
        }
    }
}
