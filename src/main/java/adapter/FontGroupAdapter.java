/*
 * Shows a list of font groups, each row holding its own nested three-column grid of fonts.
 * setFonts swaps the outer list and redraws everything, and binding a row hands that group's fonts
 * to the row's inner FontAdapter.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.FontEntityGroup;

import java.util.List;

import decoration.SpaceItemDecoration;
import res.LayoutIds;
import app.ids.ResourceIds;
import util.DensityUtils;
import app.util.ListUtil;

public class FontGroupAdapter extends RecyclerView.Adapter {

    private final BaseActivity activity;
    private List fonts;
    private final LayoutInflater inflater;

    public FontGroupAdapter(BaseActivity baseActivity) {
        activity = baseActivity;
        inflater = LayoutInflater.from(baseActivity);
    }

    @Override
    public int getItemCount() {
        return ListUtil.getSize(fonts);
    }

    /**
     * No bounds or null check: a call before setFonts, or with a position past the list, throws.
     */
    public FontEntityGroup getGroup(int i) {
        return (FontEntityGroup) fonts.get(i);
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show only after another notify
     * call.
     */
    public void setFonts(List list) {
        fonts = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((FontGroupHolder) viewHolder).bind((FontEntityGroup) fonts.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FontGroupHolder(activity, inflater.inflate(LayoutIds.item_font_group, viewGroup, false));
    }

    private static class FontGroupHolder extends RecyclerView.ViewHolder {
        private final BaseActivity activity;
        private final FontAdapter adapter;
        private final RecyclerView recyclerView;

        /**
         * The inner grid, its 8dp spacing decoration and its FontAdapter are created once per
         * holder. A recycled row reuses them, and bind only replaces the font list.
         */
        public FontGroupHolder(BaseActivity baseActivity, View view) {
            super(view);
            activity = baseActivity;
            int space = DensityUtils.dp2px(baseActivity, 8.0f);
            recyclerView = (RecyclerView) view.findViewById(ResourceIds.font_list);
            recyclerView.addItemDecoration(new SpaceItemDecoration(space));
            recyclerView.setLayoutManager(new GridLayoutManager(baseActivity, 3));
            FontAdapter fontAdapter = new FontAdapter(baseActivity);
            adapter = fontAdapter;
            recyclerView.setAdapter(fontAdapter);
        }

        public void bind(FontEntityGroup fontEntityGroup) {
            adapter.setFonts(fontEntityGroup.getFonts());
        }
    }
}
