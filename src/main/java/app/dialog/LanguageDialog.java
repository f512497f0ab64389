/*
 * Lets the user edit a set of languages in a dialog with two lists that both read the same
 * selectedLanguages list. A horizontal strip shows the chosen languages, each with a remove
 * button, and a vertical list shows all languages with check marks. Clicks in either list add to
 * or remove from selectedLanguages in place and refresh both adapters, keeping the lists in step.
 * Confirm stores a non-empty selection through LanguageStore and hands it to the callback; cancel
 * only closes.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;
import com.lb.country.Language;

import util.DensityUtils;
import app.util.DisplayUtils;
import app.util.ListUtil;

import java.util.List;

import app.base.BaseDialog;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import app.language.LanguageStore;

public class LanguageDialog extends BaseDialog implements View.OnClickListener {

    private final ListCallback callback;
    /**
     * Raw List of Language objects, edited directly by both holders. This same object is passed to
     * LanguageStore and to the callback on confirm.
     */
    private List selectedLanguages;
    private List allLanguages;
    /**
     * Layout manager of the horizontal selected strip, kept so that a newly added language can be
     * scrolled into view.
     */
    private LinearLayoutManager layoutManager;
    /**
     * allAdapter drives the selected strip (view type 0, selectedLanguages), and selectedAdapter
     * drives the full list (view type 1, allLanguages).
     */
    private LanguageAdapter allAdapter;
    private LanguageAdapter selectedAdapter;

    protected LanguageDialog(Context context, ListCallback listCallback) {
        super(context);
        callback = listCallback;
    }

    @Override
    protected View createView() {
        selectedLanguages = LanguageStore.getSelectedLanguages();
        allLanguages = LanguageStore.getAllLanguages();
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupOne.dialogLanguage, null);
        RecyclerView rvSelected = view.findViewById(ResourceIds.selectedLanguageList);
        rvSelected.addItemDecoration(new SpacingItemDecoration(0, DensityUtils.dp2px(context, 6.0F)));
        rvSelected.setLayoutManager(layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        rvSelected.setAdapter(allAdapter = new LanguageAdapter(LayoutInflater.from(context), 0));
        RecyclerView rvAll = view.findViewById(ResourceIds.allLanguageList);
        rvAll.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rvAll.setAdapter(selectedAdapter = new LanguageAdapter(LayoutInflater.from(context), 1));
        view.findViewById(ResourceIds.languageCancel).setOnClickListener(this);
        view.findViewById(ResourceIds.languageConfirm).setOnClickListener(this);
        return view;
    }

    @Override
    protected int getGravity() {
        return 88;
    }

    @Override
    protected int getDialogWidth() {
        // Portrait keeps the base width; landscape uses a fixed 600 dp converted to pixels.
        return DisplayUtils.isPortrait(context) ? super.getDialogWidth() : DensityUtils.dp2px(context, 600.0F);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.languageConfirm) {
            dismiss();
            // The dialog closes first; a null or empty selection is then neither saved nor
            // reported.
            if (null == selectedLanguages || selectedLanguages.isEmpty()) {
                return;
            }
            LanguageStore.saveSelectedLanguages(selectedLanguages);
            if (callback != null) {
                callback.onResult(selectedLanguages);
            }
        } else if (v.getId() == ResourceIds.languageCancel) {
            dismiss();
        }
    }

    /**
     * Each adapter instance serves one view type and returns it for every position, so
     * onCreateViewHolder builds only LanguageHolder for type 0 and only SelectedLanguageHolder for
     * type 1.
     */
    private class LanguageAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private final int viewType;

        public LanguageAdapter(LayoutInflater inflater, int viewType) {
            this.inflater = inflater;
            this.viewType = viewType;
        }

        @Override
        public int getItemCount() {
            return ListUtil.getSize(viewType == 0 ? selectedLanguages : allLanguages);
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast matches the holder built in onCreateViewHolder for the same type; list
            // items are cast to Language because the lists are raw.
            if (holder.getItemViewType() == 1) {
                ((SelectedLanguageHolder) holder).bind((Language) allLanguages.get(position));
            } else {
                ((LanguageHolder) holder).bind((Language) selectedLanguages.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new LanguageHolder(inflater.inflate(ResourceIdsGroupOne.itemSelectedLanguage, parent, false));
            }
            return new SelectedLanguageHolder(inflater.inflate(ResourceIdsGroupOne.itemLanguage, parent, false));

        }
    }

    /**
     * Row of the selected strip; its remove button takes the language out of the shared selection.
     */
    private class LanguageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private Language language;

        public LanguageHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ResourceIds.languageName);
            itemView.findViewById(ResourceIds.languageRemove).setOnClickListener(this);
        }

        public void bind(Language language) {
            this.language = language;
            nameView.setText(language.getDisplayName());
        }

        @Override
        public void onClick(View v) {
            // Both adapters are refreshed because the removed language must also lose its check in
            // the full list.
            selectedLanguages.remove(language);
            allAdapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Row of the full list; the check mirrors whether the language is currently in the selection.
     */
    private class SelectedLanguageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private final ImageView checkView;
        private Language language;

        public SelectedLanguageHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ResourceIds.languageName);
            checkView = itemView.findViewById(ResourceIds.languageCheck);
            itemView.setOnClickListener(this);
        }

        public void bind(Language language) {
            this.language = language;
            nameView.setText(language.getDisplayName());
            checkView.setSelected(selectedLanguages.contains(language));
        }

        @Override
        public void onClick(View v) {
            // The check state set at bind time decides between add and remove, so a language that
            // is already selected is not added twice from this row.
            if (!checkView.isSelected()) {
                selectedLanguages.add(language);
                allAdapter.notifyDataSetChanged();
                selectedAdapter.notifyDataSetChanged();
                // The new language is last in the selection, so the strip scrolls to count minus
                // one. With 3 selected before the add, it scrolls to position 3.
                layoutManager.scrollToPosition(allAdapter.getItemCount() - 1);
            } else {
                selectedLanguages.remove(language);
                allAdapter.notifyDataSetChanged();
                selectedAdapter.notifyDataSetChanged();
            }
        }
    }
}
