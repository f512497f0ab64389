/*
 * Builds a vertical panel of an input line and a horizontally scrolling font row, and feeds both
 * into the canvas FitView. Each edit pushes the whole text, and each font pick pushes a typeface.
 * The row is filled in a fixed order: "More", then the bundled typefaces, then every kept shop
 * font whose folder holds a .ttf or .otf file. The shop returns its pick through an
 * activity-result launcher. useFont matches that pick to a row entry by its unpack-folder tag.
 * attachTo must put the panel in a container before showIn can bring it to the front there.
 */
package app.editor.panel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FontEntityGroup;
import com.prisario.photoeditor.view.editor.fit.FitView;

import java.io.File;
import java.util.Scanner;

import app.crop.rotate.CanvasToolFragment;
import app.ids.ResourceIds;
import editor.ActivityNavigator;
import media.album.photo.gallery.R;
import util.DensityUtils;
import util.JsonUtil;

/**
 * The canvas tool's text tab: a line typed here is drawn on the canvas under the photo, in the font
 * picked in the row below: a bundled one, one downloaded in the shop, or "More" for the shop's fonts
 * (the font picked there is added to the row and used).
 */
public class TextPanel {
    /**
     * Parallel to BUNDLED_NAMES: index i is both the typeface and its label, so the two arrays
     * must keep the same length and order.
     */
    private static final Typeface[] BUNDLED = {Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE};
    private static final int[] BUNDLED_NAMES = {R.string.k6_font_sans, R.string.k6_font_serif, R.string.k6_font_mono};
    private final PhotoEditorActivity activity;
    private final FitView fitView;
    private final LinearLayout rootView;
    /**
     * Child 0 is always "More" and child 1 the first bundled font. Every child is a TextView,
     * which select relies on when it casts.
     */
    private final LinearLayout fonts;

    public TextPanel(final PhotoEditorActivity activity, CanvasToolFragment host) {
        this.activity = activity;
        fitView = host.getRootLayout().findViewById(ResourceIds.fitView);
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundResource(R.color.e2b_bar);
        rootView.setClickable(true);
        int padding = DensityUtils.dp2px(activity, 16f);
        rootView.setPadding(padding, padding, padding, padding);
        EditText input = new EditText(activity);
        input.setHint(R.string.e2c_text_hint);
        input.setSingleLine(true);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sends the full current text after each change, so clearing the field sends an
                // empty string.
                fitView.setText(s.toString());
            }
        });
        rootView.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        fonts = new LinearLayout(activity);
        scroll.addView(fonts);
        rootView.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The result callback runs when the shop returns, whether or not a font was chosen.
        final ActivityResultLauncher<Intent> shop = activity.getActivityResultRegistry().register("canvas_text_font",
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    // A cancelled shop or a missing intent leaves the selection as it was.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        useFont((FontEntity) result.getData().getParcelableExtra("key_use_font"));
                    }
                });
        // "More" has a null typeface, so addFont gives it no select listener. It only opens the
        // shop, and it can never be the selected entry.
        addFont(activity.getString(R.string.k6_font_more), null, null)
                .setOnClickListener(v -> shop.launch(ShopActivity.intent(activity, 0, ShopActivity.TYPE_TEXT, false)));
        for (int i = 0; i < BUNDLED.length; i++) {
            addFont(activity.getString(BUNDLED_NAMES[i]), BUNDLED[i], null);
        }
        // the fonts of the shop's kept list that were downloaded and unpacked
        File list = new File(ActivityNavigator.getConfig().getArtConfig().getFontConfig(false).getLibraryPath());
        // The "\A" delimiter makes next() return the whole file as one token. A missing file makes
        // the Scanner constructor throw, and an empty file makes next() throw. The catch absorbs
        // both, and any entries already added stay in the row.
        try (Scanner scanner = new Scanner(list, "UTF-8")) {
            for (FontEntityGroup group : JsonUtil.fromJsonList(scanner.useDelimiter("\\A").next(), FontEntityGroup.class)) {
                for (FontEntity font : group.getFonts()) {
                    File file = fontFile(font);
                    // Fonts that are listed but not yet unpacked are skipped rather than shown
                    // unusable.
                    if (file != null) {
                        addFont(font.getName(), Typeface.createFromFile(file), font.getUnzipPath());
                    }
                }
            }
        } catch (Exception e) {
            // no list kept yet: only the bundled fonts
        }
        // Index 1 is the first bundled font, the sans serif, because index 0 is "More".
        select(fonts.getChildAt(1));
    }

    /** The font file (.ttf or .otf) unpacked from font's archive; null while it is not downloaded. */
    private static File fontFile(FontEntity font) {
        // A null unzip path or a missing folder (listFiles gives null) both end in null. Otherwise
        // the first .ttf or .otf in listing order wins, matched case-insensitively.
        File[] files = font.getUnzipPath() == null ? null : new File(font.getUnzipPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".ttf") || name.endsWith(".otf")) {
                    return file;
                }
            }
        }
        return null;
    }

    /** A row entry: the name shown in its typeface; tag is the unpack folder of a downloaded font. */
    private TextView addFont(String name, Typeface typeface, String tag) {
        TextView entry = new TextView(activity);
        entry.setText(name);
        entry.setTypeface(typeface);
        entry.setTag(tag);
        entry.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(activity, 12f);
        entry.setPadding(padding, padding, padding, padding);
        // Only entries with a typeface select on tap.
        if (typeface != null) {
            entry.setOnClickListener(this::select);
        }
        fonts.addView(entry);
        return entry;
    }

    private void select(View entry) {
        for (int i = 0; i < fonts.getChildCount(); i++) {
            TextView child = (TextView) fonts.getChildAt(i);
            // One pass recolours every entry, so exactly the tapped one gets the theme colour and
            // all others are reset.
            child.setTextColor(ContextCompat.getColor(activity, child == entry ? R.color.theme : R.color.icon_normal));
        }
        fitView.setTypeface(((TextView) entry).getTypeface());
    }

    /** The font the shop gave back: its entry (added when new) is selected. */
    private void useFont(FontEntity font) {
        for (int i = 0; i < fonts.getChildCount(); i++) {
            // "More" and the bundled entries have a null tag and never match, so only a downloaded
            // font already in the row is reused instead of being added twice.
            if (font.getUnzipPath().equals(fonts.getChildAt(i).getTag())) {
                select(fonts.getChildAt(i));
                return;
            }
        }
        File file = fontFile(font);
        // If the returned font has no font file unpacked yet, nothing is added or selected.
        if (file != null) {
            select(addFont(font.getName(), Typeface.createFromFile(file), font.getUnzipPath()));
        }
    }

    public void attachTo(FrameLayout container) {
        // Call once per container; showIn assumes rootView is already a child there.
        container.addView(rootView);
    }

    public void showIn(FrameLayout container) {
        // Reorders the container's children so this panel is drawn over the other panels it shares
        // the container with.
        container.bringChildToFront(rootView);
    }
}
