/*
 * A card for one group of cleanable images. setMode picks the icon, title and detail text for
 * modes 0 to 3. setItems takes a list that may mix group headers with ImageEntity items, sums the
 * item sizes, fills the size and count texts and hands the items to a four-column thumbnail grid;
 * it reads mode, so setMode must come first. The action view and the last shown thumbnail both
 * send the full list and the mode to OnCleanActionListener. While attached, the view listens to
 * ThemeManager and swaps its background between dark and light.
 */
package com.prisario.gallery.module.clean.view;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import theme.Theme;
import theme.ThemeListener;
import theme.ThemeManager;

import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.loadingview.LoadingView;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import loader.ImageLoader;

public class CleanItemView extends FrameLayout implements ThemeListener {
    private ImageView iconView;
    private LoadingView loadingView;
    private TextView titleView;
    private View clickView;
    private TextView sizeView;
    private TextView countView;
    private TextView detailView;

    private int mode;
    /**
     * The full list given to setItems, group headers included; listeners receive this list, not
     * the filtered one.
     */
    public final List items = new ArrayList<>();
    private ItemAdapter adapter;
    private OnCleanActionListener listener;
    /**
     * The sum in bytes of the non-group items, formatted by Formatter.formatFileSize.
     */
    private long totalSize;

    public CleanItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        // Applied once here so the background is set before the view is attached.
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    private void initViews() {
        inflate(getContext(), ResourceIdsGroupOne.cleanItemView, this);
        iconView = findViewById(ResourceIds.cleanItemIcon);
        loadingView = findViewById(ResourceIds.cleanItemLoading);
        titleView = findViewById(ResourceIds.cleanItemTitle);
        (clickView = findViewById(ResourceIds.cleanItemAction)).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCleanAction(items, mode);
            }
        });
        sizeView = findViewById(ResourceIds.cleanItemSize);
        countView = findViewById(ResourceIds.cleanItemCount);
        detailView = findViewById(ResourceIds.cleanItemDetail);
        RecyclerView rv = findViewById(ResourceIds.cleanItemRecycler);
        rv.addItemDecoration(new SpacingItemDecoration(0, DensityUtils.dp2px(getContext(), 4)));
        // Four columns; the adapter shows at most four thumbnails, so the grid is a single row.
        rv.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rv.setAdapter(adapter = new ItemAdapter());
    }


    public void setItems(List items) {
        // Copies the references, so later edits to the caller's list do not change this view.
        this.items.clear();
        this.items.addAll(items);
        List<ImageEntity> selectItems = new ArrayList<>();
        totalSize = 0;
        // Every element must be a BaseImageEntity and every non-group one an ImageEntity, or the
        // casts throw. For example, [header, 2000 B, 3000 B] gives totalSize 5000 and two selected
        // items.
        for (BaseImageEntity item : (List<BaseImageEntity>) this.items) {
            if (item.isGroup()) {
                continue;
            }
            totalSize += ((ImageEntity) item).getSize();
            selectItems.add((ImageEntity) item);
        }
        adapter.setItems(selectItems);
        // The results replace the loading indicator and reveal the action view.
        loadingView.setVisibility(GONE);
        sizeView.setText(Formatter.formatFileSize(getContext(), totalSize));
        clickView.setVisibility(VISIBLE);

        // Mode 0 has one count string, while modes 1 to 3 use the plural text above one item and
        // the single text for 0 or 1. Mode 0 also resets the detail text, replacing any setDetail
        // value.
        if (mode == 0) {
            countView.setText(getResources().getString(StringRes.cleanCountFirst, selectItems.size()));
            detailView.setText(StringRes.cleanDetail);
        } else if (mode == 1) {
            if (selectItems.size() > 1) {
                countView.setText(getResources().getString(StringRes.cleanCountSecondPlural, selectItems.size()));
            } else {
                countView.setText(getResources().getString(StringRes.cleanCountSecondSingle, selectItems.size()));
            }
        } else if (mode == 2) {
            if (selectItems.size() > 1) {
                // Modes 2 and 3 pass the count as a String rather than an int.
                countView.setText(getResources().getString(StringRes.cleanCountThirdPlural, String.valueOf(selectItems.size())));
            } else {
                countView.setText(getResources().getString(StringRes.cleanCountThirdSingle, String.valueOf(selectItems.size())));
            }
        } else if (mode == 3) {
            if (selectItems.size() > 1) {
                countView.setText(getResources().getString(StringRes.cleanCountFourthPlural, String.valueOf(selectItems.size())));
            } else {
                countView.setText(getResources().getString(StringRes.cleanCountFourthSingle, String.valueOf(selectItems.size())));
            }
        }
    }


    public void setListener(OnCleanActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only the header views change; counts and thumbnails are not refreshed. A mode outside 0 to 3
     * is stored, but no view changes.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            iconView.setImageResource(DrawableIds.cleanIconFirst);
            titleView.setText(StringRes.cleanTitleFirst);
            detailView.setText(StringRes.cleanDetail);
        } else if (mode == 1) {
            iconView.setImageResource(DrawableIds.cleanIconSecond);
            titleView.setText(StringRes.cleanTitleSecond);
            detailView.setText(StringRes.cleanDetail);
        } else if (mode == 2) {
            iconView.setImageResource(DrawableIds.cleanIconThird);
            titleView.setText(StringRes.cleanTitleThird);
            detailView.setText(StringRes.cleanDetailThird);
        } else if (mode == 3) {
            iconView.setImageResource(DrawableIds.cleanIconFourth);
            titleView.setText(StringRes.cleanTitleFourth);
            detailView.setText(StringRes.cleanDetail);
        }
    }

    /**
     * This text holds until setMode, or setItems in mode 0, sets the detail again.
     */
    public void setDetail(String detail) {
        detailView.setText(detail);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this);
        // Re-applied because the theme may have changed while the view was detached.
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the registration in onAttachedToWindow so no theme callbacks arrive while
        // detached.
        ThemeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        setBackgroundResource(theme.isDark() ? DrawableIds.cleanItemBackgroundDark : DrawableIds.cleanItemBackgroundLight);
    }

    public interface OnCleanActionListener {
        void onCleanAction(List items, int mode);
    }

    /**
     * Holds only the ImageEntity items from setItems and shows up to four of them.
     */
    class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
        List items = new ArrayList<>();


        public void setItems(List items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(getContext()).inflate(ResourceIdsGroupOne.cleanItemThumb, null));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            onBindItem(holder, position);
        }

        public void onBindItem(ItemViewHolder viewHolder, int position) {
            ImageLoader.load(getContext(), (ImageEntity) items.get(position), viewHolder.thumbView);
            // In mode 3 each bound thumbnail shows its check view.
            if (mode == 3) {
                viewHolder.checkView.setVisibility(VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // Caps the grid at four cells however many items exist; items beyond the fourth still
            // count in the texts but are not shown.
            return Math.min(4, items.size());
        }

        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView thumbView;
            ImageView checkView;
            View maskView;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbView = itemView.findViewById(ResourceIds.cleanThumbImage);
                checkView = itemView.findViewById(ResourceIds.cleanThumbCheck);
                maskView = itemView.findViewById(ResourceIds.cleanThumbMask);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Only the last shown cell reacts: position 3 with ten items, position 1 with two.
                // It sends the whole list, the same as the action view.
                if (listener != null && getAdapterPosition() == getItemCount() - 1) {
                    listener.onCleanAction(CleanItemView.this.items, mode);
                }

            }
        }
    }
}
