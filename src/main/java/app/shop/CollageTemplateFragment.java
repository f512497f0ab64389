/*
 * Links a four-column grid of all collage templates, grouped under full-width header rows, to a
 * horizontal strip of 18 tabs. Scrolling the grid maps its first visible item to a group and
 * centers the matching tab. Tapping a tab jumps the grid to that group. Both paths share
 * selectedIndex, which every tab holder reads to mark itself selected, and both re-bind the tabs
 * with a "check" payload that only updates selection. Group numbers from the category adapter run
 * one above tab indices.
 */
package app.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;
import com.lfj.common.view.recycler.CenterLayoutManager;

import util.DensityUtils;

import adapter.TemplateAdapter;

import decoration.SpaceItemDecoration;
import decoration.GridSpaceDecoration;

import java.util.List;

import res.LayoutIds;
import app.ids.ResourceIds;
import app.ids.StringIds;

import base.BaseFragment;

public class CollageTemplateFragment extends BaseFragment {
    private GridLayoutManager gridLayoutManager;
    private CenterLayoutManager centerLayoutManager;

    private TemplateAdapter templateAdapter;
    private adapter.TemplateAdapter categoryAdapter;

    private RecyclerView templateRecycler;
    private RecyclerView gridRecycler;
    /**
     * Zero-based index of the highlighted tab; written by the scroll listener and tab clicks, read
     * by every tab holder.
     */
    private int selectedIndex = 0;


    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_collage_template;
    }

    @Override
    protected void initView(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        gridRecycler = root.findViewById(ResourceIds.template_recycler_view);
        int spacing = DensityUtils.dp2px(activity, 8);
        gridRecycler.addItemDecoration(new SpaceItemDecoration(spacing));
        // The span count 4 must match the full width returned for header rows, or headers would
        // not fill a row.
        gridLayoutManager = new GridLayoutManager(activity, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Title rows take the full row width
                return categoryAdapter.isHeader(position) ? 4 : 1;
            }
        });
        gridRecycler.setLayoutManager(gridLayoutManager);
        categoryAdapter = new adapter.TemplateAdapter(activity);
        gridRecycler.setAdapter(categoryAdapter);

        templateRecycler = root.findViewById(ResourceIds.template_tab_recycler_view);
        // Spacing around each tab uses the same 8dp value as the grid.
        templateRecycler.addItemDecoration(new GridSpaceDecoration(spacing, true, false, spacing, spacing));
        centerLayoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        templateRecycler.setLayoutManager(centerLayoutManager);
        templateAdapter = new TemplateAdapter();
        templateRecycler.setAdapter(templateAdapter);

        gridRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int itemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                // Groups count from 1 while tabs count from 0, so an item in group 3 selects tab
                // 2.
                int tabPosition = categoryAdapter.getGroupOf(itemPosition) - 1;
                // Acts only when the group changes, so scrolling within one group does not keep
                // re-binding tabs or restarting the tab scroll.
                if (selectedIndex != tabPosition) {
                    selectedIndex = tabPosition;
                    templateAdapter.refreshItems();
                    centerLayoutManager.smoothScrollToPosition(templateRecycler, new RecyclerView.State(), selectedIndex);
                }
            }
        });
        // Templates are loaded once, when the view is built.
        loadData();
    }

    @Override
    protected Object loadInBackground(Object param) {
        return TemplateHelper.get().getAllTemplates();
    }

    @Override
    protected void onDataLoaded(Object params, Object result) {
        categoryAdapter.setTemplates((List) result);
    }


    /**
     * Takes a group number (tab index plus one), turns it into an adapter position with
     * getPositionOf, and scrolls the grid so that item is at the top edge. Nothing happens when
     * that item is already first visible.
     */
    public void scrollToIndex(int index) {
        int collapsePosition = gridLayoutManager.findFirstVisibleItemPosition();
        index = categoryAdapter.getPositionOf(index);
        if (collapsePosition == index) {
            return;
        }
        // Offset 0 puts the group's first item flush with the top.
        gridLayoutManager.scrollToPositionWithOffset(index, 0);
    }


    /**
     * One tab in the strip; a tap selects it and moves both lists.
     */
    class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView label;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(ResourceIds.text_view);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Labels tabs from 1, so the tab at position 0 shows "1" through the format string.
            label.setText(((BaseActivity) activity).getString(StringIds.image_count_format, String.valueOf(position + 1)));
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // Selection comes only from the shared selectedIndex, so a refresh is enough to move
            // the highlight.
            label.setSelected(selectedIndex == position);
        }

        @Override
        public void onClick(View v) {
            selectedIndex = getAdapterPosition();
            templateAdapter.refreshItems();
            // Adds one to match the grid's group numbers, so tapping tab 2 scrolls to group 3.
            scrollToIndex(selectedIndex + 1);
            centerLayoutManager.smoothScrollToPosition(templateRecycler, new RecyclerView.State(), selectedIndex);
        }

    }

    public class TemplateAdapter extends RecyclerView.Adapter<TemplateViewHolder> {

        private void refreshItems() {
            // Every tab is re-bound with the "check" payload, so holders take the partial path and
            // only update their selected state.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // The tab count is fixed at 18 and does not depend on the loaded templates.
            return 18;
        }

        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_template_tab, parent, false));
        }

        @Override
        public void onBindViewHolder(TemplateViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(TemplateViewHolder holder, int position, List<Object> payloads) {
            // No payload means a full bind, which super routes to the two-argument
            // onBindViewHolder.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }
    }
}
