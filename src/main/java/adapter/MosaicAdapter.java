/*
 * Each page is a RecyclerView with a horizontal LinearLayoutManager, and each PageHolder builds
 * its inner adapter once. Binding a page points the holder's items at that group's mosaic list and
 * notifies the inner adapter, so recycled pages reuse their list views. Inner items show a
 * thumbnail, loaded from the asset root with Glide or taken from a drawable resource. Each item is
 * marked by isChosen and reports taps through the shared listener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.entity.MosaicGroup;

import java.util.List;

import media.album.photo.gallery.R;
import util.PathUtil;

/** The pages of the mosaic pager: one row of mosaic thumbnails per group. */
public class MosaicAdapter extends MosaicAdapterBase<MosaicAdapter.PageHolder> {
    private final Context context;
    private final List<MosaicGroup> groups;

    public MosaicAdapter(Context context, List<MosaicGroup> groups, Listener listener) {
        super(listener);
        this.context = context;
        this.groups = groups;
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView list = new RecyclerView(context);
        // Each page is sized to fill its parent in both directions.
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        return new PageHolder(list);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        holder.items = groups.get(position).getMosaicList();
        // The inner adapter reads holder.items directly, so reassigning it and calling
        // notifyDataSetChanged is what shows the new group's mosaics.
        holder.list.getAdapter().notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    class PageHolder extends RecyclerView.ViewHolder {
        final RecyclerView list;
        /**
         * Stays null until the first bind; the inner getItemCount treats null as an empty list.
         */
        List<MosaicGroup.MosaicEntity> items;

        PageHolder(RecyclerView list) {
            super(list);
            this.list = list;
            list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(context).inflate(R.layout.item_mosaic, parent, false);
                    // The entity is read from the tag set at bind time, so a recycled view reports
                    // the mosaic it currently shows.
                    view.setOnClickListener(v -> listener.onMosaicSelected((MosaicGroup.MosaicEntity) v.getTag()));
                    return new RecyclerView.ViewHolder(view) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    MosaicGroup.MosaicEntity entity = items.get(position);
                    ImageView view = (ImageView) holder.itemView;
                    view.setTag(entity);
                    // The mark is computed only at bind time. The outer refresh rebinds each page,
                    // which renotifies this inner adapter and so recomputes the marks.
                    view.setSelected(isChosen(entity));
                    // An asset thumbnail path takes precedence over the drawable resource.
                    if (entity.getThumbPath() != null) {
                        Glide.with(context).load(PathUtil.assetRoot + entity.getThumbPath()).centerCrop().into(view);
                    } else {
                        view.setImageResource(entity.getThumbResource());
                    }
                }

                @Override
                public int getItemCount() {
                    return items == null ? 0 : items.size();
                }
            });
        }
    }
}
