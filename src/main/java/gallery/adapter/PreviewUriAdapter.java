/*
 * Shows a row of preview thumbnails for a list of URIs, with a trailing add entry while the list
 * is short. setUris copies the given URIs and appends the shared EMPTY_URI marker when fewer than
 * 5 remain. Each holder shows either the Glide-loaded image with its action view, or only the add
 * button for the marker. Clicks on the action view or the add button are passed to the
 * ItemClickListener along with the row's URI, the clicked view and the adapter position.
 */
package gallery.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import com.bumptech.glide.Glide;
import com.prisario.gallery.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import theme.Theme;
import theme.ThemeManager;

import util.DensityUtils;
import app.util.DrawableUtils;

public class PreviewUriAdapter extends RecyclerView.Adapter<PreviewUriAdapter.UriViewHolder> {
    /**
     * The marker row is recognised by identity in bind, so only this instance counts as the add
     * entry; an equal URI from elsewhere would be shown as an image.
     */
    public static final Uri EMPTY_URI = Uri.EMPTY;
    public BaseActivity activity;
    protected ItemClickListener listener;
    /**
     * Owned by the adapter: setUris clears it and copies into it, so later changes to the caller's
     * list are not seen.
     */
    private final List uris = new ArrayList();

    public interface ItemClickListener {
        void onItemClick(Uri uri, View view, int i);
    }

    public class UriViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final View actionView;
        private final View addButton;
        private final ImageView image;
        private Uri uri;

        public UriViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(ResourceIds.previewImage);

            this.actionView = view.findViewById(ResourceIds.previewAction);

            this.addButton = view.findViewById(ResourceIds.previewAdd);

            // The row itself takes no clicks; only the action view and the add button report to
            // the listener.
            view.setOnClickListener(null);
            this.actionView.setOnClickListener(this);
            this.addButton.setOnClickListener(this);
            int radius = DensityUtils.dp2px(view.getContext(), 6.0f);
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            // The add button's background is a state drawable with a 6 dp corner radius, and a
            // different pair of constants is used for light and dark themes.
            this.addButton.setBackground(DrawableUtils.createStateDrawable(theme.isLight() ? 218103808 : 234881023, theme.isLight() ? 637534208 : 872415231, radius));
        }

        public void bind(Uri uri2) {
            this.uri = uri2;
            // the placeholder entry shows only the add button
            if (uri2 == PreviewUriAdapter.EMPTY_URI) {
                this.image.setVisibility(View.GONE);
                this.actionView.setVisibility(View.GONE);
                this.addButton.setVisibility(View.VISIBLE);
                return;
            }
            Context context = this.image.getContext();
            try {
                // Any exception thrown while starting the Glide load is ignored, and the row is
                // still shown as an image row.
                Glide.with(context).load(uri2).into(this.image);
            } catch (Exception e) {
            }
            this.image.setVisibility(View.VISIBLE);

            this.actionView.setVisibility(View.VISIBLE);

            this.addButton.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, clicks do nothing; for the add button, the URI passed on is
            // EMPTY_URI.
            if (PreviewUriAdapter.this.listener != null) {
                PreviewUriAdapter.this.listener.onItemClick(this.uri, v, getAdapterPosition());
            }
        }
    }

    public PreviewUriAdapter(BaseActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public int getItemCount() {
        return this.uris.size();
    }

    @Override
    public void onBindViewHolder(UriViewHolder holder, int position) {
        bind(holder, position);
    }

    @Override
    public UriViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return new UriViewHolder(LayoutInflater.from(this.activity).inflate(ResourceIdsGroupOne.previewUriItem, viewGroup, false));
    }

    public void bind(UriViewHolder holder, int position) {
        holder.bind((Uri) this.uris.get(position));
    }

    public void setUris(List list) {
        this.uris.clear();
        // A null list is treated as empty, which gives a single add row.
        if (list != null) {
            this.uris.addAll(list);
        }
        // add a placeholder entry while fewer than 5 items are shown
        if (this.uris.size() < 5) {
            this.uris.add(EMPTY_URI);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener2) {
        this.listener = listener2;
    }
}
