package app.editor.multifit;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import callback.OnBackPressedListener;
import decoration.GridSpaceDecoration;
import media.album.photo.gallery.R;
import util.DensityUtils;

/**
 * A background choice shown over the multi-fit menu (colour, gradient, a downloaded group): a
 * title bar with back and confirm over a list. Like ShaderPanel it keeps the background as it was
 * when shown; confirm keeps the new one and marks the entry (selectionCode) selected in BgPanel,
 * back puts the old one back.
 */
public abstract class BgSubPanel implements View.OnClickListener, OnBackPressedListener {
    protected final MultiFitActivity activity;
    protected final MultiFitConfigure configure;
    protected final BgPanel bgPanel;
    protected final View rootView;
    protected final RecyclerView list;
    private final int selectionCode;
    private BgParams savedParams;
    private boolean changed;

    @SuppressLint("ClickableViewAccessibility")
    protected BgSubPanel(MultiFitActivity activity, MultiFitConfigure configure, BgPanel bgPanel, int selectionCode, CharSequence title) {
        this.activity = activity;
        this.configure = configure;
        this.bgPanel = bgPanel;
        this.selectionCode = selectionCode;
        rootView = activity.getLayoutInflater().inflate(R.layout.e2b_multifit_sub_panel, null);
        rootView.setOnTouchListener((v, event) -> true);
        ((TextView) rootView.findViewById(R.id.e2bSubTitle)).setText(title);
        rootView.findViewById(R.id.e2bSubBack).setOnClickListener(this);
        rootView.findViewById(R.id.e2bSubConfirm).setOnClickListener(this);
        list = rootView.findViewById(R.id.e2bSubList);
        int space = DensityUtils.dp2px(activity, 8.0f);
        list.addItemDecoration(new GridSpaceDecoration(0, true, false, space, space));
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
    }

    public void attach(PanelHost host) {
        host.showPanel(this, rootView);
        savedParams = configure.getBgParams();
        changed = true;
    }

    /** A choice was applied to the background (shown at once, kept on confirm). */
    protected void onApplied() {
        activity.updateBackground();
        if (list.getAdapter() != null) {
            list.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        if (changed) {
            configure.setBgParams(savedParams);
            activity.updateBackground();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.e2bSubConfirm) {
            changed = false;
            bgPanel.setSelectedResource(selectionCode);
        }
        activity.onBackPressed();
    }
}
