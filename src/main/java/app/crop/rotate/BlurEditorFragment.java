/*
 * Lets the user blur part of the current photo and write the result back to the hosting editor
 * activity. On setup it reads the activity's current bitmap, builds six blur effects, and renders
 * the first one on a background executor. Each rendered bitmap is handed to BlurView, which also
 * holds the original. The strength slider, the reset button and the effect swatches all change
 * currentEffect and run applyEffect again. BlurView reports undo and redo counts back through
 * onHistoryChanged. Saving reads BlurView's result off the UI thread, passes it to the activity
 * and then closes.
 */
package app.crop.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.blur.BlurView;
import com.lfj.common.view.navigation.NavigationLayout;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import com.lfj.common.view.tablayout.ExtendTabLayout;
import com.lfj.common.view.viewpager.NoScrollViewPager;

import adapter.PanelPagerAdapter;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringIds;
import base.BaseFragment;
import panel.BasePanel2;
import decoration.GridSpaceDecoration;
import effect.BoxEffect;
import effect.EffectItem;
import effect.GaussianEffect;
import effect.MotionEffect;
import effect.RadialEffect;
import effect.TiltShiftEffect;
import effect.ZoomEffect;
import executor.BackgroundExecutor;
import loader.ImageLoader;
import navigation.NavigationListener;
import processor.EffectProcessor;
import listener.SeekBarListener;
import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own buttons directly: clicks go to onClick, compare-button touches go to onTouch,
 * and BlurView history changes go to onHistoryChanged.
 */
public class BlurEditorFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, BlurView.HistoryListener {
    private PhotoEditorActivity activity;
    private BlurView blurView;
    private Group adjustGroup;
    /**
     * Effect shown as selected in the swatch list and edited by the strength slider. applyEffect
     * sets it synchronously, so it is non-null once initView has returned.
     */
    private EffectItem currentEffect;
    private EffectProcessor effectProcessor;
    /**
     * Holds EffectItem entries. Swatch adapter positions index straight into this list, so its
     * order is the order on screen.
     */
    private List effectItems;
    private View effectsView;
    private View toolsView;
    private CustomSeekBar opacitySeekBar;
    private TextView opacityText;
    private NavigationLayout navigationLayout;
    private ImageView redoButton;
    private Bitmap sourceBitmap;
    private CustomSeekBar strengthSeekBar;
    private TextView strengthText;
    private ExtendTabLayout tabLayout;
    private ImageView undoButton;
    /**
     * Runs parallel to panelViews: the title at index i labels the panel at index i.
     */
    private List panelTitles;
    private List panelViews;
    private NoScrollViewPager viewPager;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity.
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.fragmentBlur;
    }

    @Override
    protected void initView(View view, @NonNull LayoutInflater layoutInflater, @Nullable Bundle bundle) {
        // Consuming every touch on the root keeps taps from reaching views that lie under this
        // fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // The same bitmap goes to both the effect processor and BlurView, so the blur is computed
        // from the image the view shows as original.
        this.sourceBitmap = this.activity.getCurrentBitmap();
        this.effectItems = new ArrayList();
        this.effectItems.add(new GaussianEffect(this.activity, DrawableIds.blurGaussian));
        this.effectItems.add(new BoxEffect(this.activity, DrawableIds.blurBox));
        this.effectItems.add(new RadialEffect(this.activity, DrawableIds.blurRadial));
        this.effectItems.add(new MotionEffect(this.activity, DrawableIds.blurMotion));
        this.effectItems.add(new ZoomEffect(this.activity, DrawableIds.blurZoom));
        this.effectItems.add(new TiltShiftEffect(this.activity, DrawableIds.blurTiltShift));
        this.effectProcessor = new EffectProcessor(this.activity);
        this.effectProcessor.setSourceBitmap(this.sourceBitmap);
        view.findViewById(ResourceIds.btnCancel).setOnClickListener(this);
        view.findViewById(ResourceIds.btnSave).setOnClickListener(this);
        view.findViewById(ResourceIds.btnInvert).setOnClickListener(this);
        view.findViewById(ResourceIds.btnCompare).setOnTouchListener(this);
        this.blurView = (BlurView) view.findViewById(ResourceIds.blurView);
        this.blurView.setHistoryListener(this);
        this.blurView.setOriginalBitmap(this.sourceBitmap);
        this.effectsView = view.findViewById(ResourceIds.effectsLayout);
        view.findViewById(ResourceIds.btnResetStrength).setOnClickListener(this);
        this.strengthSeekBar = (CustomSeekBar) view.findViewById(ResourceIds.strengthSeekBar);
        this.strengthText = (TextView) view.findViewById(ResourceIds.strengthText);
        // Only changes made by the user (z true) write the effect's strength. Programmatic
        // setProgress calls, such as the reset button's, just refresh the label.
        this.strengthSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(@NonNull SeekBar seekBar, int i, boolean z) {
                if (z) {
                    BlurEditorFragment.this.currentEffect.setStrength(i);
                }
                BlurEditorFragment.this.strengthText.setText(String.valueOf(i));
            }

            @Override
            public void onStartTrackingTouch(@NonNull SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
                // Rendering waits until the finger lifts, so a drag starts one background render
                // instead of one per step.
                BlurEditorFragment.this.applyEffect(BlurEditorFragment.this.currentEffect);
            }
        });
        // Shape panel first and effect swatches second, matching the tab titles added below.
        NavigationPanel navigationPanel = new NavigationPanel(this.activity);
        SwatchPanel swatchPanel = new SwatchPanel(this.activity);
        this.panelViews = new ArrayList();
        this.panelViews.add(navigationPanel);
        this.panelViews.add(swatchPanel);
        this.panelTitles = new ArrayList();
        this.panelTitles.add(this.activity.getString(StringIds.tabShape));
        this.panelTitles.add(this.activity.getString(StringIds.tabEffect));
        this.tabLayout = (ExtendTabLayout) view.findViewById(ResourceIds.tabLayout);
        this.tabLayout.setOnConfigureTabListener(new ExtendTabLayout.OnConfigureTabListener() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int i) {
                // Each tab gets its own inflated view, and its title is looked up by the tab's
                // index in panelTitles.
                View inflate = LayoutInflater.from(BlurEditorFragment.this.activity).inflate(ResourceIdsGroupOne.tabItem, tab.view, false);
                ((TextView) inflate.findViewById(ResourceIds.tabTitle)).setText((CharSequence) BlurEditorFragment.this.panelTitles.get(i));
                tab.setCustomView(inflate);
            }
        });
        this.viewPager = (NoScrollViewPager) view.findViewById(ResourceIds.viewPager);
        PanelPagerAdapter panelPagerAdapter = new PanelPagerAdapter(this.activity, this.panelViews, this.panelTitles);
        this.viewPager.setAdapter(panelPagerAdapter);
        // With swiping and smooth scrolling off, the tabs are the only way to switch panels.
        this.viewPager.setScrollEnabled(false);
        this.viewPager.setSmoothScrollEnabled(false);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.adjustGroup = (Group) view.findViewById(ResourceIds.adjustGroup);
        this.undoButton = (ImageView) view.findViewById(ResourceIds.btnUndo);
        this.undoButton.setOnClickListener(this);
        // Undo and redo start dimmed and disabled, the same look onHistoryChanged gives a zero
        // count, until BlurView reports history.
        this.undoButton.setAlpha(0.4f);
        this.undoButton.setEnabled(false);
        this.redoButton = (ImageView) view.findViewById(ResourceIds.btnRedo);
        this.redoButton.setOnClickListener(this);
        this.redoButton.setAlpha(0.4f);
        this.redoButton.setEnabled(false);
        this.toolsView = view.findViewById(ResourceIds.toolsLayout);
        this.opacitySeekBar = (CustomSeekBar) view.findViewById(ResourceIds.opacitySeekBar);
        this.opacityText = (TextView) view.findViewById(ResourceIds.opacityText);
        this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(@NonNull SeekBar seekBar, int i, boolean z) {
                if (z) {
                    // Only the user's drags push opacity to BlurView. The preview is shown while
                    // the thumb is held and hidden on release.
                    BlurEditorFragment.this.blurView.setOpacity(i);
                }
                BlurEditorFragment.this.opacityText.setText(String.valueOf(i));
            }

            @Override
            public void onStartTrackingTouch(@NonNull SeekBar seekBar) {
                BlurEditorFragment.this.blurView.showPreview();
            }

            @Override
            public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
                BlurEditorFragment.this.blurView.hidePreview();
            }
        });
        this.navigationLayout = (NavigationLayout) view.findViewById(ResourceIds.navigationLayout);
        this.navigationLayout.setNavigationListener(new NavigationListener() {
            @Override
            public void onNavigationSelected(int i) {
                BlurEditorFragment.this.navigationLayout.setSelectedIndex(i);
                // Index 1 of this navigation turns on erase mode and any other index turns it off.
                // The invert button reads the same index.
                BlurEditorFragment.this.blurView.setEraseMode(i == 1);
            }
        });
        view.findViewById(ResourceIds.btnClose).setOnClickListener(this);
        // The initial render also sets currentEffect. That must happen before the strength slider
        // or the swatch click can use it.
        applyEffect((EffectItem) this.effectItems.get(0));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.btnCancel) {
            close();
        } else if (id == ResourceIds.btnSave) {
            // When the tools panel is open, the first press of Save only closes it. For example,
            // with toolsView visible, onBackPressed hides it and returns true, so nothing is saved
            // until Save is pressed again.
            if (!onBackPressed()) {
                this.activity.showLoading(true);
                this.blurView.setTouchMode(0);
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The result bitmap is built on the executor thread. Loading, updateBitmap
                        // and close are then posted back to the UI thread.
                        final Bitmap resultBitmap = BlurEditorFragment.this.blurView.getResultBitmap();
                        BlurEditorFragment.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BlurEditorFragment.this.activity.showLoading(false);
                                BlurEditorFragment.this.activity.updateBitmap(resultBitmap);
                                BlurEditorFragment.this.close();
                            }
                        });
                    }
                });
            }
        } else if (id == ResourceIds.btnInvert) {
            // Toggles the button's selected state and inverts BlurView to match. Erase mode is
            // then set again from the current navigation index.
            boolean isSelected = view.isSelected();
            view.setSelected(!isSelected);
            this.blurView.setInverted(!isSelected);
            this.blurView.setEraseMode(this.navigationLayout.getSelectedIndex() == 1);
        } else if (id == ResourceIds.btnResetStrength) {
            int defaultStrength = this.currentEffect.getDefaultStrength();
            // setProgress here is not from the user, so the slider listener only updates the
            // label. The strength is therefore written explicitly before re-rendering.
            this.strengthSeekBar.setProgress(defaultStrength);
            this.currentEffect.setStrength(defaultStrength);
            applyEffect(this.currentEffect);
        } else if (id == ResourceIds.btnUndo) {
            this.blurView.undo();
        } else if (id == ResourceIds.btnRedo) {
            this.blurView.redo();
        } else if (id == ResourceIds.btnClose) {
            close();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when the tools panel was open and has now been closed.
        if (this.toolsView.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Undoes what the shape panel's third option did: the effect swatches come back, and the
        // adjust group and tools are hidden.
        this.effectsView.setVisibility(View.VISIBLE);
        this.adjustGroup.setVisibility(View.GONE);
        this.toolsView.setVisibility(View.GONE);
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touches on any other view return false so they keep their normal handling.
        if (view.getId() != ResourceIds.btnCompare) {
            return false;
        }
        int action = motionEvent.getAction();
        // The original is shown only while the button is held.
        if (action == MotionEvent.ACTION_DOWN) {
            this.blurView.setShowOriginal(true);
            view.setPressed(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            this.blurView.setShowOriginal(false);
            view.setPressed(false);
        }
        // Every event on the compare button is consumed, including moves, so the press state is
        // controlled only here.
        return true;
    }

    /**
     * Sets currentEffect and shows loading at once, then renders on the background executor. The
     * task reads currentEffect when it runs rather than the argument. If another call changes it
     * first, the newer effect is rendered.
     */
    private void applyEffect(EffectItem effectItem) {
        this.currentEffect = effectItem;
        this.activity.showLoading(true);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                BlurEditorFragment.this.effectProcessor.setEffect(BlurEditorFragment.this.currentEffect);
                final Bitmap c = BlurEditorFragment.this.effectProcessor.getResultBitmap();
                BlurEditorFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The blurred bitmap reaches BlurView only on the UI thread, and loading
                        // is hidden after it.
                        BlurEditorFragment.this.blurView.setBlurBitmap(c);
                        BlurEditorFragment.this.activity.showLoading(false);
                    }
                });
            }
        });
    }

    /**
     * The first count enables undo when it is positive and the second enables redo. For example,
     * (0, 2) dims undo to 0.4 and disables it, while redo goes to full alpha and is enabled.
     */
    @Override
    public void onHistoryChanged(int i, int i2) {
        this.undoButton.setAlpha(i > 0 ? 1.0f : 0.4f);
        this.undoButton.setEnabled(i > 0);
        this.redoButton.setAlpha(i2 > 0 ? 1.0f : 0.4f);
        this.redoButton.setEnabled(i2 > 0);
    }

    /**
     * Shape selector. Indexes 0 and 1 only set the shape type. Any other index sets shape type 2
     * and swaps the effect swatches for the tools and adjust group, which onBackPressed reverses.
     */
    private class NavigationPanel extends BasePanel2 {
        public NavigationPanel(@NonNull AppCompatActivity appCompatActivity) {
            super(appCompatActivity);
            this.view = appCompatActivity.getLayoutInflater().inflate(ResourceIdsGroupOne.panelShape, null);
            final NavigationLayout navigationLayout = (NavigationLayout) this.view.findViewById(ResourceIds.shapeNavigation);
            navigationLayout.setNavigationListener(new NavigationListener() {
                @Override
                public void onNavigationSelected(int i) {
                    navigationLayout.setSelectedIndex(i);
                    if (i == 0) {
                        BlurEditorFragment.this.blurView.setShapeType(0);
                    } else if (i == 1) {
                        BlurEditorFragment.this.blurView.setShapeType(1);
                    } else {
                        BlurEditorFragment.this.blurView.setShapeType(2);
                        BlurEditorFragment.this.effectsView.setVisibility(View.GONE);
                        BlurEditorFragment.this.adjustGroup.setVisibility(View.VISIBLE);
                        BlurEditorFragment.this.toolsView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * A single row of effect thumbnails. Tapping one renders that effect and moves the selection
     * highlight to it.
     */
    private class SwatchPanel extends BasePanel2 {
        private SwatchAdapter adapter;
        private RecyclerView recyclerView;

        class SwatchAdapter extends RecyclerView.Adapter {
            SwatchAdapter() {
            }

            @Override
            public int getItemCount() {
                return BlurEditorFragment.this.effectItems.size();
            }

            public void refreshChecked() {
                // The "check" payload makes each bound holder update only its highlight, through
                // bindItemWithPayload, without loading its thumbnail again.
                notifyItemRangeChanged(0, getItemCount(), "check");
            }

            public void bindItem(@NonNull SwatchHolder swatchHolder, int i) {
                swatchHolder.bind(i);
            }

            public void bindItemWithPayload(@NonNull SwatchHolder swatchHolder, int i, @NonNull List list) {
                if (list.isEmpty()) {
                    // With no payload, RecyclerView.Adapter's base method falls back to the
                    // two-argument onBindViewHolder, which does a full bind.
                    super.onBindViewHolder(swatchHolder, i, list);
                } else {
                    swatchHolder.updateSelection();
                }
            }

            @NonNull
            @Override
            public SwatchHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                return new SwatchHolder(LayoutInflater.from(SwatchPanel.this.activity).inflate(ResourceIdsGroupOne.itemEffect, viewGroup, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                bindItem((SwatchHolder) viewHolder, i);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i, @NonNull List list) {
                bindItemWithPayload((SwatchHolder) viewHolder, i, list);
            }
        }

        class SwatchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private EffectItem effect;
            private ImageView thumbnailView;

            public SwatchHolder(@NonNull View view) {
                super(view);
                this.thumbnailView = (ImageView) view.findViewById(ResourceIds.thumbnail);
                view.setOnClickListener(this);
            }

            public void bind(int i) {
                // The effect is kept on the holder so updateSelection and equality checks have
                // something to compare against.
                this.effect = (EffectItem) BlurEditorFragment.this.effectItems.get(i);
                ImageLoader.loadRounded(SwatchPanel.this.activity, this.effect.getThumbnail(), this.thumbnailView, 8);
                updateSelection();
            }

            @Override
            public void onClick(View view) {
                int adapterPosition = getAdapterPosition();
                BlurEditorFragment blurEditorFragment = BlurEditorFragment.this;
                blurEditorFragment.currentEffect = (EffectItem) blurEditorFragment.effectItems.get(adapterPosition);
                // The chosen effect takes the slider's current value rather than its own. For
                // example, with the slider at 40, picking the second swatch sets BoxEffect's
                // strength to 40.
                BlurEditorFragment.this.currentEffect.setStrength(BlurEditorFragment.this.strengthSeekBar.getProgress());
                BlurEditorFragment blurEditorFragment2 = BlurEditorFragment.this;
                blurEditorFragment2.applyEffect(blurEditorFragment2.currentEffect);
                // Every item is refreshed so the previously chosen swatch loses its highlight.
                SwatchPanel.this.adapter.refreshChecked();
            }

            public void updateSelection() {
                // The item root must be a FrameLayout. The selected effect gets the selection
                // foreground and all others have it cleared.
                if (this.effect.equals(BlurEditorFragment.this.currentEffect)) {
                    ((FrameLayout) this.itemView).setForeground(ContextCompat.getDrawable(SwatchPanel.this.activity, DrawableIds.selectedForeground));
                } else {
                    ((FrameLayout) this.itemView).setForeground(null);
                }
            }
        }

        public SwatchPanel(@NonNull AppCompatActivity appCompatActivity) {
            super(appCompatActivity);
            this.view = appCompatActivity.getLayoutInflater().inflate(ResourceIdsGroupOne.panelEffects, null);
            // 8 dp converted to pixels, used for every spacing value passed to the decoration.
            int a = DensityUtils.dp2px(appCompatActivity, 8.0f);
            this.recyclerView = (RecyclerView) this.view.findViewById(ResourceIds.recyclerView);
            this.recyclerView.addItemDecoration(new GridSpaceDecoration(a, true, false, a, a));
            this.recyclerView.setHasFixedSize(true);
            // The horizontal orientation gives a single scrolling row of swatches.
            this.recyclerView.setLayoutManager(new LinearLayoutManager(appCompatActivity, LinearLayoutManager.HORIZONTAL, false));
            this.adapter = new SwatchAdapter();
            this.recyclerView.setAdapter(this.adapter);
        }
    }
}
