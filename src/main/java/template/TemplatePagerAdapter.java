/*
 * Supplies one template page per category listed in the loaded TemplateBean, keeping only
 * templates with exactly one location. Two category names are special: "All" gathers every
 * single-location template, and "Hot" gathers single-location templates marked hot from every
 * other category. setTemplateBean replaces the data and raises a flag only for the span of
 * notifyDataSetChanged, so getItemPosition reports pages as replaced just during that refresh.
 */
package template;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.entity.TemplateBean;

import panel.BasePanel2;
import adapter.PanelPagerAdapter;

import app.crop.rotate.PosterEditFragment;

import java.util.ArrayList;
import java.util.List;

public class TemplatePagerAdapter extends PanelPagerAdapter {
    private TemplateBean templateBean;
    private AppCompatActivity activity;
    private PosterEditFragment listener;
    private boolean updating;

    public TemplatePagerAdapter(AppCompatActivity activity, PosterEditFragment listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // No bean yet means no pages.
        return templateBean == null ? 0 : templateBean.getTypes().size();
    }


    private List getSingleLocationTemplates() {
        List singleLocationTemplates = new ArrayList<>();
        // Requires a loaded templateBean; a null bean would fail here.
        for (TemplateBean.Template template : templateBean.getTemplates()) {
            if (template.getLocation().size() == 1) {
                singleLocationTemplates.add(template);
            }
        }
        return singleLocationTemplates;
    }

    private List getHotTemplates() {
        List hotSingleLocationTemplates = new ArrayList<>();
        for (TemplateBean.Type templateType : templateBean.getTypes()) {
            // Skipping these two avoids endless recursion through getTemplatesByType("Hot") and
            // keeps "All" from adding every template a second time.
            if (templateType.getType().equals("Hot") || templateType.getType().equals("All")) {
                continue;
            }
            // Each category's list is already filtered to single-location templates, so a hot
            // template of type "Frame" is added once, from the "Frame" pass.
            for (TemplateBean.Template template : (List<TemplateBean.Template>) getTemplatesByType(templateType.getType())) {
                if (template.isHot() && template.getLocation().size() == 1) {
                    hotSingleLocationTemplates.add(template);
                }
            }
        }
        return hotSingleLocationTemplates;
    }

    private List getTemplatesByType(String type) {
        if (type.equals("All")) {
            return getSingleLocationTemplates();
        } else if (type.equals("Hot")) {
            return getHotTemplates();
        }
        List templatesByType = new ArrayList<>();
        for (TemplateBean.Template template : templateBean.getTemplates()) {
            // Type names match case-sensitively through String.equals.
            if (template.getType().equals(type) && template.getLocation().size() == 1) {
                templatesByType.add(template);
            }
        }
        return templatesByType;
    }

    @Override
    public BasePanel2 createPanel(int position) {
        // Each page gets a freshly built list, so pages do not share list instances.
        return new TemplatePageView(activity, listener,
                getTemplatesByType(templateBean.getTypes().get(position).getType()));
    }

    public void setTemplateBean(TemplateBean templateBean) {
        this.templateBean = templateBean;
        // The flag is set only while notifyDataSetChanged runs, so position lookups made during it
        // return -2 and later lookups return -1.
        this.updating = true;
        notifyDataSetChanged();
        this.updating = false;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 forces the pages to be recreated while the data is being replaced, -1 keeps them
        return this.updating ? -2 : -1;
    }
}
