/*
 * Provides the shared frame for each background choice of the canvas tool: the title bar, the
 * horizontal list, and showing and closing inside a RatioPanel. Subclasses fill the list, either
 * with their own adapter or with setOptions for a row of text cells. show records the parent,
 * which close later needs. After each pick, refresh redraws the list so the mark moves to the new
 * choice.
 */
package app.editor.panel;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;

import decoration.GridSpaceDecoration;
import media.album.photo.gallery.R;
import util.DensityUtils;

/**
 * A background choice of the canvas tool shown in its RatioPanel: a title bar (back, apply) over a
 * list. Choices apply to the FitView at once; both buttons take the panel off.
 */
public abstract class CanvasSubPanel {
    protected final PhotoEditorActivity activity;
    protected final FitView fitView;
    protected final BackgroundPanel backgroundPanel;
    protected final View rootView;
    protected final RecyclerView list;
    private RatioPanel parent;

    @SuppressLint("ClickableViewAccessibility")
    protected CanvasSubPanel(PhotoEditorActivity activity, FitView fitView, BackgroundPanel backgroundPanel, CharSequence title) {
        this.activity = activity;
        this.fitView = fitView;
        this.backgroundPanel = backgroundPanel;
        rootView = activity.getLayoutInflater().inflate(R.layout.e2b_multifit_sub_panel, null);
        // Consuming every touch stops touches from passing through the panel to the canvas
        // beneath.
        rootView.setOnTouchListener((v, event) -> true);
        ((TextView) rootView.findViewById(R.id.e2bSubTitle)).setText(title);
        rootView.findViewById(R.id.e2bSubBack).setOnClickListener(v -> close());
        // Choices are already applied when tapped, so confirm and back do the same thing and only
        // take the panel off.
        rootView.findViewById(R.id.e2bSubConfirm).setOnClickListener(v -> close());
        list = rootView.findViewById(R.id.e2bSubList);
        int space = DensityUtils.dp2px(activity, 8.0f);
        // Spacing is 8dp, converted to pixels for this screen.
        list.addItemDecoration(new GridSpaceDecoration(0, true, false, space, space));
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
    }

    public void show(RatioPanel parent) {
        // The parent is remembered because close has no other way to reach the RatioPanel.
        this.parent = parent;
        parent.show(rootView);
    }

    public void close() {
        // Closing happens only while this panel's own view is showing, so a stale panel cannot
        // take off another one shown after it.
        if (parent != null && parent.isShowing(rootView)) {
            parent.close();
        }
    }

    /** Fills the list with text choices; the one selected() names is marked, a tap hands its index to onPick. */
    protected void setOptions(final String[] labels, final java.util.function.IntSupplier selected, final java.util.function.IntConsumer onPick) {
        // Each cell is a 56dp square.
        final int size = DensityUtils.dp2px(activity, 56f);
        list.setAdapter(new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return labels.length;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup group, int viewType) {
                TextView view = new TextView(activity);
                view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                view.setGravity(android.view.Gravity.CENTER);
                view.setTextColor(android.graphics.Color.WHITE);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(labels[position]);
                // selected is asked again on every bind, and a value such as -1 that matches no
                // position leaves every cell unmarked.
                holder.itemView.setBackgroundResource(position == selected.getAsInt() ? R.drawable.e2b_selected : 0);
                holder.itemView.setOnClickListener(v -> {
                    // The position is read when the tap happens rather than captured at bind time,
                    // so it stays correct if the item has moved since.
                    onPick.accept(holder.getAdapterPosition());
                    refresh();
                });
            }
        });
    }

    /** A choice was applied: the list shows the new selection. */
    protected void refresh() {
        // Subclasses may not have set an adapter yet, so a missing one is skipped.
        if (list.getAdapter() != null) {
            list.getAdapter().notifyDataSetChanged();
        }
    }
}
