/*
 * Lays out collage templates in one list, split by numbered header rows for groups 1 to 18; a
 * template belongs to the group given by its amount. Positions are not stored. getPositionOf,
 * getGroupOf and isHeader recompute them from the template list on each call. View type 1 picks
 * the number header holder and 0 picks the template holder. The mapping requires the templates to
 * be ordered by ascending amount.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.view.collage.template.Template;

import java.util.Iterator;
import java.util.List;

import loader.ImageLoader;
import util.PathUtil;
import res.LayoutIds;
import app.ids.ResourceIds;

public class TemplateAdapter extends RecyclerView.Adapter {

    private AppCompatActivity activity;
    private List templates;

    public TemplateAdapter(AppCompatActivity appCompatActivity) {
        activity = appCompatActivity;
    }

    static AppCompatActivity getActivity(TemplateAdapter templateAdapter) {
        return templateAdapter.activity;
    }

    static Template getTemplate(TemplateAdapter templateAdapter, int i) {
        return templateAdapter.getTemplateAt(i);
    }

    // every template plus one header row for each of the 18 groups
    private int getTemplateCount() {
        List list = templates;
        return list == null ? 0 : list.size() + 18;
    }

    private Template getTemplateAt(int i) {
        // Subtracts the number of headers at or before i. With two amount-1 templates, position 1
        // is in group 1 and maps to index 0, and position 4, in group 2, maps to index 2.
        return (Template) templates.get(i - getGroupOf(i));
    }

    @Override
    public int getItemCount() {
        return getTemplateCount();
    }

    @Override
    public int getItemViewType(int i) {
        return isHeader(i) ? 1 : 0;
    }

    /**
     * Header position of group i: i-1 earlier headers plus every template whose amount is below i.
     * Two templates of amount 1 and three of amount 2 give headers at 0, 3 and 7 for groups 1, 2
     * and 3. Each call walks the whole list.
     */
    public int getPositionOf(int i) {
        Iterator it = templates.iterator();
        int i2 = 0;
        while (it.hasNext()) {
            if (((Template) it.next()).getAmount() < i) {
                i2++;
            }
        }
        return (i - 1) + i2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (getItemViewType(i) == 0) {
            ((TemplateHolder) viewHolder).bind(i);
        } else {
            ((NumberHolder) viewHolder).bind(i);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // View type 0 builds a template row; any other type builds a number header.
        return i == 0 ? new TemplateHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_template, viewGroup, false)) : new NumberHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_template_number, viewGroup, false));
    }

    /**
     * Returns the highest group whose header is at or before i, stopping at the first header past
     * i, and falls back to 1. It may call getPositionOf up to 18 times. With headers at 0, 3 and
     * 7, position 5 gives group 2.
     */
    public int getGroupOf(int i) {
        int i2 = 1;
        for (int i3 = 1; i3 <= 18 && i >= getPositionOf(i3); i3++) {
            i2 = i3;
        }
        return i2;
    }

    /**
     * A position is a header only when it equals its own group's header position: with headers at
     * 0, 3 and 7, position 3 is one and 4 is not.
     */
    public boolean isHeader(int i) {
        return i == getPositionOf(getGroupOf(i));
    }

    public void setTemplates(List list) {
        templates = list;
        notifyDataSetChanged();
    }

    class NumberHolder extends RecyclerView.ViewHolder {
        private TextView numberView;

        public NumberHolder(View view) {
            super(view);
            numberView = (TextView) view.findViewById(ResourceIds.template_number);
        }

        public void bind(int i) {
            // The header text is the group number computed from the position.
            numberView.setText(String.valueOf(getGroupOf(i)));
        }
    }

    class TemplateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Template template;
        private ImageView shapeView;
        private ImageView thumbView;

        public TemplateHolder(View view) {
            super(view);
            thumbView = (ImageView) view.findViewById(ResourceIds.template_thumb);
            shapeView = (ImageView) view.findViewById(ResourceIds.template_shape);
            thumbView.setColorFilter(-3355444);
            view.setOnClickListener(this);
        }

        public void bind(int i) {
            template = getTemplateAt(i);
            ImageLoader.load(TemplateAdapter.getActivity(TemplateAdapter.this), PathUtil.assetRoot.concat(template.getThumbPath()), thumbView);
            // The shape overlay is shown only when the template has a shape path; otherwise it is
            // hidden, so a recycled view does not keep an old shape.
            if (template.getShapePath() != null) {
                shapeView.setVisibility(View.VISIBLE);
                ImageLoader.load(TemplateAdapter.getActivity(TemplateAdapter.this), PathUtil.assetRoot.concat(template.getShapePath()), shapeView);
                return;
            }
            shapeView.setVisibility(View.GONE);
        }

        /**
         * The cast requires the hosting activity to be a ShopActivity; with any other
         * AppCompatActivity, a tap throws ClassCastException.
         */
        @Override
        public void onClick(View view) {
            ((ShopActivity) TemplateAdapter.getActivity(TemplateAdapter.this)).onTemplateSelected(template);
        }
    }
}
