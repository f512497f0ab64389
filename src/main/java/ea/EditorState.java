package ea;

import android.content.Context;

import filter.Filter;
import v9.FilterParams;

/**
 * The looks applied to a layer, in order: its basic colour settings (primary), a filter with its
 * place in the filter list (secondary, index), and an effect (tertiary). Each with* returns a new
 * state; null means none.
 */
public class EditorState {
    private Filter primaryFilter;
    private Filter secondaryFilter;
    private Filter tertiaryFilter;
    private int filterIndex = -1;

    public EditorState(Context context) {
    }

    private EditorState copy() {
        EditorState state = new EditorState(null);
        state.primaryFilter = primaryFilter;
        state.secondaryFilter = secondaryFilter;
        state.tertiaryFilter = tertiaryFilter;
        state.filterIndex = filterIndex;
        return state;
    }

    public Filter getPrimaryFilter() {
        return primaryFilter;
    }

    public Filter getSecondaryFilter() {
        return secondaryFilter;
    }

    public Filter getTertiaryFilter() {
        return tertiaryFilter;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public EditorState withParams(Context context, FilterParams params) {
        EditorState state = copy();
        state.primaryFilter = params == null ? null : params.toFilter();
        return state;
    }

    public EditorState withFilterAt(Context context, Filter filter, int index) {
        EditorState state = copy();
        state.secondaryFilter = filter;
        state.filterIndex = index;
        return state;
    }

    public EditorState withFilter(Context context, Filter filter) {
        EditorState state = copy();
        state.tertiaryFilter = filter;
        return state;
    }
}
