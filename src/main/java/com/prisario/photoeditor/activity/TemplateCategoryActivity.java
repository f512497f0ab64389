/*
 * Lists template categories from FrameStore, one row per type, and opens a dialog with the
 * templates of the type that is tapped. Loading goes through loadData each time a
 * TemplateUpdateEvent arrives, and once directly at start. The loaded TemplateBean is kept in
 * selectedTemplate, which the adapter and view holders read. A TemplateSelectedEvent closes the
 * screen.
 */
package com.prisario.photoeditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dialog.TemplateTypeDialog;
import media.album.photo.gallery.R;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.TemplateBean;

import org.greenrobot.eventbus.Subscribe;

import store.FrameStore;

import app.event.TemplateSelectedEvent;
import app.event.TemplateUpdateEvent;

import com.prisario.photoeditor.view.collage.template.TemplateHelper;

import helper.NameFormatter;

public class TemplateCategoryActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TemplateAdapter adapter;
    private TemplateTypeDialog typeDialog;
    /**
     * Stays null until the first load returns data, so the list is empty until then.
     */
    private TemplateBean selectedTemplate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_template_category;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TemplateAdapter(this);
        recyclerView.setAdapter(adapter);
        // Calls the event handler with a null event to start the first load, then asks FrameStore
        // to check for updates.
        onTemplateUpdate(null);
        FrameStore.checkUpdate();
    }

    @Override
    protected Object loadInBackground(Object object) {
        // Returns FrameStore.loadTemplates() as the load result; onDataLoaded receives it as data
        // and casts it to TemplateBean.
        return FrameStore.loadTemplates();
    }

    @Override
    protected void onDataLoaded(Object object, Object data) {
        // A null result keeps the previously loaded list unchanged.
        if (data == null) {
            return;
        }
        selectedTemplate = (TemplateBean) data;
        adapter.notifyDataSetChanged();
        // An open type dialog is closed because its contents were built from the previous data.
        if (typeDialog != null && typeDialog.isShowing()) {
            typeDialog.dismiss();
        }
    }

    // no base hook here: BaseActivity always takes events
    protected boolean isDataSubscribed() {
        return true;
    }

    // no base hook here: the list reloads on TemplateUpdateEvent
    protected boolean isAutoRefresh() {
        return true;
    }

    @Subscribe
    public void onSelectedTemplate(TemplateSelectedEvent event) {
        // Once any template is picked elsewhere, this category screen closes.
        finish();
    }

    @Subscribe
    public void onTemplateUpdate(TemplateUpdateEvent event) {
        loadData();
    }


    private class TemplateAdapter extends RecyclerView.Adapter<TemplateViewHolder> {

        private Context context;

        public TemplateAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until a TemplateBean has been loaded.
            if (selectedTemplate == null) {
                return 0;
            }
            return selectedTemplate.getTypes().size();
        }

        @Override
        public void onBindViewHolder(TemplateViewHolder holder, int position) {
            holder.bindType(position);
        }

        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_template_type, parent, false));
        }
    }

    private class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TemplateBean.Type templateType;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        private void bindType(int position) {
            // Stores the bound type so that onClick opens the dialog for this row.
            templateType = selectedTemplate.getTypes().get(position);
            titleView.setText(NameFormatter.format(TemplateCategoryActivity.this, templateType.getType()));
        }

        @Override
        public void onClick(View v) {
            // A single dialog is created on first tap and shared by all rows; taps while it is
            // showing are ignored.
            if (typeDialog == null) {
                typeDialog = new TemplateTypeDialog(TemplateCategoryActivity.this);
            }
            if (typeDialog.isShowing()) {
                return;
            }
            typeDialog.show(templateType, TemplateHelper.getTemplatesOfType(selectedTemplate, templateType.getType()));
        }
    }
}
