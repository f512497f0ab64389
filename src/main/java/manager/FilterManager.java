package manager;

import java.util.List;

import effect.GlitchEffect;
import filter.Filter;
import media.album.photo.gallery.R;
import tool.ToolInfo;

/**
 * The editor's filters, in groups (tools). All filters form one flat list in group order; a
 * group's first filter sits at getStartPosition(group). getDefaultItem is "no filter".
 */
public interface FilterManager {
    /** The group of a filter, given its position in the flat list. */
    int getToolIndex(Filter info, int position);

    List loadItems();

    int getStartPosition(int tool);

    int getInitialTool(int imageMode);

    Filter getDefaultItem();

    List getAllItems();

    /** The groups, as ToolInfo. */
    List getTools();

    /** The name of the filter shown by a thumbnail drawable; empty when none is. */
    default String getFilterName(int thumbnail) {
        for (Object item : getAllItems()) {
            if (((Filter) item).getThumbnail() == thumbnail) {
                return ((Filter) item).getName();
            }
        }
        return "";
    }

    /** No effect first, then the glitch effects; the same instances on every call. */
    default List getGlitchFilters() {
        return GlitchHolder.LIST;
    }

    final class GlitchHolder {
        static final List<Filter> LIST = java.util.Arrays.asList(new Filter(),
                new GlitchEffect(GlitchEffect.RGB_SPLIT, R.drawable.e1_glitch_split, "Split"),
                new GlitchEffect(GlitchEffect.SCAN_LINES, R.drawable.e1_glitch_lines, "Lines"),
                new GlitchEffect(GlitchEffect.NOISE, R.drawable.e1_glitch_noise, "Noise"),
                new GlitchEffect(GlitchEffect.SLICE, R.drawable.e1_glitch_slice, "Slice"));
    }
}
