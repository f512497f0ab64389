/*
 * Shows a two-row horizontal grid of layout templates that match the current photo count, and sets
 * the tapped one on the FreeStyleView. The list is fetched through startLoading: loadInBackground
 * asks TemplateHelper for templates for activity.getPhotoCount(), and onLoaded stores the list,
 * rebinds the adapter and scrolls back to the first item. Each view holder highlights its template
 * when it equals the view's current template. After a tap, every item is rebound with a "check"
 * payload, so only the highlights change and the previews are not rebuilt.
 */
package app.freestyle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.FreestylePreviewView;
import com.prisario.photoeditor.view.collage.template.Template;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;

import java.util.List;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import decoration.SpaceItemDecoration;
import menu.BaseMenuPanel;
import util.DensityUtils;

public class FreestyleTemplatePanel extends BaseMenuPanel   {
    private RecyclerView templateRecycler;
    private TemplateAdapter templateAdapter;
    /**
     * Null until loading finishes, which is why getItemCount reports 0 before then.
     */
    private List templates;
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;

    public FreestyleTemplatePanel(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        setupViews();
    }

    public void setupViews() {
        ((ImageView)this.rootView.findViewById(ResourceIds.close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showMainMenu();
            }
        });
        RecyclerView templateRecycler=this.templateRecycler=(RecyclerView)rootView.findViewById(ResourceIds.template_recycler);
        templateRecycler.setLayoutManager(new GridLayoutManager(this.activity, 2, GridLayoutManager.HORIZONTAL, false));
        templateRecycler.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this.activity, 8.0F)));
        this.templateAdapter = new TemplateAdapter();
        templateRecycler.setAdapter(this.templateAdapter);
        loadTemplates();
    }

    public void loadTemplates() {
        startLoading();
    }

    @Override
    protected Object loadInBackground(Object arg) {

        // The argument is not used. The returned list reaches onLoaded as result.
        return TemplateHelper.get().getTemplates(this.activity.getPhotoCount());
    }

    @Override
    protected void onLoaded(Object arg, Object result) {
        // notifyDataSetChanged is needed because the whole list reference is replaced, and the
        // scroll returns to the first template for each new load.
        this.templates = (List) result;
        this.templateAdapter.notifyDataSetChanged();
        this.templateRecycler.scrollToPosition(0);
    }

    class TemplateAdapter extends RecyclerView.Adapter<TemplateViewHolder> {
        TemplateAdapter() {
        }

        @Override
        public void onBindViewHolder(TemplateViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(TemplateViewHolder holder, int position, List<Object> payloads) {
            // With no payload, the call goes through the base class to the two-argument overload
            // for a full bind. Any payload, such as "check" from refreshItems, only refreshes the
            // highlight.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection();
            }
        }

        @Override
        public int getItemCount() {
            return FreestyleTemplatePanel.this.templates == null ? 0 : FreestyleTemplatePanel.this.templates.size();
        }

        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return FreestyleTemplatePanel.this. new TemplateViewHolder(LayoutInflater.from(FreestyleTemplatePanel.this.activity).inflate(ResourceIdsGroupOne.item_freestyle_template, parent, false));
        }

        // Rebinds all items with a payload so only their selection state is updated.
        private void refreshItems() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FreestylePreviewView previewView;
        private Template template;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            this.previewView = (FreestylePreviewView) itemView.findViewById(ResourceIds.template_preview);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // The template is kept so updateSelection and onClick can use it after binding.
            this.template = (Template) FreestyleTemplatePanel.this.templates.get(position);
            previewView.bindTemplate(this.template);
            updateSelection();
        }

        public void updateSelection() {
            // Relies on Template.equals to match the view's current template.
            this.previewView.setSelected(this.template.equals(FreestyleTemplatePanel.this.freeStyleView.getTemplate()));
        }

        @Override
        public void onClick(View v) {
            FreestyleTemplatePanel.this.freeStyleView.setTemplate(this.template);
            // Every item is refreshed, not just this one, so the previously highlighted template
            // loses its highlight as well.
            FreestyleTemplatePanel.this.templateAdapter.refreshItems();
        }
    }
    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.freestyle_template_panel;
    }

    @Override
    public int getPanelHeight() {
        // 200 dp converted to pixels.
        return DensityUtils.dp2px(this.activity, 200.0F);
    }

    @Override
    public boolean isSecondaryMenu() {
        return true;
    }

}
