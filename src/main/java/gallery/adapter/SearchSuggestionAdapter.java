/*
 * Shows a copied list of search keys as tappable text rows and passes a tapped key to the
 * listener. setSuggestions replaces the list and redraws everything. bindHolder stores each row's
 * key on its holder, and the click handler reports that key. setSearchEnabled only sets a flag
 * that is read at tap time, so turning it off needs no redraw.
 */
package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.SearchKeyEntity;

import java.util.ArrayList;
import java.util.List;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

/**
 * A row of search-key chips (dates, places, media kinds...) to add to the search; taps are
 * ignored while searching is turned off (during a selection).
 */
public class SearchSuggestionAdapter extends HeaderAdapter {

    public interface SuggestionListener {
        void onSearchKeySelected(SearchKeyEntity entity);
    }

    private final BaseActivity activity;
    private final SuggestionListener listener;
    private final List<SearchKeyEntity> suggestions = new ArrayList<>();
    /**
     * Starts true, so taps are reported until setSearchEnabled(false) is called.
     */
    private boolean searchEnabled = true;

    public SearchSuggestionAdapter(BaseActivity activity, SuggestionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setSuggestions(List<SearchKeyEntity> list) {
        suggestions.clear();
        suggestions.addAll(list);
        notifyDataSetChanged();
    }

    public void setSearchEnabled(boolean enabled) {
        searchEnabled = enabled;
    }

    @Override
    protected int getDataCount() {
        return suggestions.size();
    }

    @Override
    public HeaderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new KeyHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupOne.itemSearchKey, parent, false));
    }

    @Override
    public void bindHolder(HeaderViewHolder holder, int position, List<Object> payloads) {
        KeyHolder keyHolder = (KeyHolder) holder;
        // The key is stored on the holder so that a reused row reports the key it shows now, not
        // the one it showed before.
        keyHolder.key = suggestions.get(position);
        keyHolder.textView.setText(keyHolder.key.getText());
    }

    private class KeyHolder extends HeaderViewHolder implements View.OnClickListener {
        final TextView textView;
        SearchKeyEntity key;

        KeyHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(ResourceIds.searchKeyText);
            // Only the text view takes clicks, so a tap elsewhere in the row is not reported.
            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A null listener is allowed; taps are then dropped, as they are while searching is
            // disabled.
            if (searchEnabled && listener != null) {
                listener.onSearchKeySelected(key);
            }
        }
    }
}
