/*
 * Lets the user choose between light, dark and system-following themes and applies the choice on
 * OK. Modes are numbered 0 for system, 1 for light and 2 for dark. selected is edited by clicks
 * and mirrored in the check icons by selectCurrent, while initial remembers the stored mode so OK
 * only closes when the choice is unchanged. On a change it saves the mode, tells the listener the
 * mode's title and hands the matching ThemeConfig to ThemeManager.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import theme.ThemeManager;

import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.module.theme.view.ColorTextView;

import app.common.GallerySettings;

import theme.ThemeConfig;
import theme.ThemeModes;
import theme.ThemeSource;

import res.Ids;
import res.Layouts;

import app.base.BaseDialog;

public class ThemeDialog extends BaseDialog implements View.OnClickListener {
    private final ThemeListener listener;
    private int selected;
    private ColorImageView option1Icon;
    private ColorTextView label1;
    private ColorImageView option2Icon;
    private ColorTextView label2;
    private ColorImageView option0Icon;
    private ColorTextView label0;
    private int initial;

    public ThemeDialog(Context context, ThemeListener listener) {
        super(context);
        this.listener = listener;
        // Starts from the saved mode; initial keeps that value for the comparison on OK.
        this.selected = GallerySettings.getInstance().getThemeMode();
        initial = selected;
    }

    @Override
    protected int getGravity() {
        return 88;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(Layouts.dialog_theme, null);
        view.findViewById(Ids.theme_light).setOnClickListener(this);
        view.findViewById(Ids.theme_dark).setOnClickListener(this);
        view.findViewById(Ids.theme_system).setOnClickListener(this);

        view.findViewById(Ids.dialog_ok).setOnClickListener(this);
        view.findViewById(Ids.dialog_cancel).setOnClickListener(this);
        option1Icon = view.findViewById(Ids.theme_light_check);
        option2Icon = view.findViewById(Ids.theme_dark_check);
        option0Icon = view.findViewById(Ids.theme_system_check);

        label1 = view.findViewById(Ids.theme_light_text);
        label2 = view.findViewById(Ids.theme_dark_text);
        label0 = view.findViewById(Ids.theme_system_text);
        selectCurrent();
        return view;
    }

    /**
     * Unchecks all three icons first so only the selected mode shows as checked; a mode outside 0
     * to 2 leaves none checked.
     */
    private void selectCurrent() {
        clearSelection();
        switch (selected) {
            case 1:
                option1Icon.setSelected(true);
                break;
            case 2:
                option2Icon.setSelected(true);
                break;
            case 0:
                option0Icon.setSelected(true);
                break;
        }
    }

    private void clearSelection() {
        option1Icon.setSelected(false);
        option2Icon.setSelected(false);
        option0Icon.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Ids.theme_light) {
            selected = 1;
            selectCurrent();
        } else if (id == Ids.theme_dark) {
            selected = 2;
            selectCurrent();
        } else if (id == Ids.theme_system) {
            selected = 0;
            selectCurrent();
        } else if (id == Ids.dialog_ok) {
            if (initial != selected) {
                GallerySettings.getInstance().setThemeMode(selected);
                if (listener != null) {
                    // The mode indexes ThemeModes.TITLES, so that array's order must match the 0,
                    // 1, 2 numbering used here.
                    listener.onThemeSelected(context.getString(ThemeModes.TITLES[selected]));
                }
                // The theme source is cast to ThemeSource to reach its light and dark configs.
                ThemeSource source = (ThemeSource) ThemeManager.getInstance().getThemeSource();
                ThemeConfig config;
                // mode 0 follows the system night mode
                if (selected == 0) {
                    // Masks the night bits of uiMode; for example a device in night mode yields
                    // UI_MODE_NIGHT_YES and gets the dark theme, and any other value gets light.
                    if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                            == Configuration.UI_MODE_NIGHT_YES) {
                        config = source.getDarkTheme();
                    } else {
                        config = source.getLightTheme();
                    }
                } else if (selected == 2) {
                    config = source.getDarkTheme();
                } else {
                    // Mode 1, and any other value, falls back to the light theme.
                    config = source.getLightTheme();
                }
                ThemeManager.getInstance().setTheme(config);
            }
            // Cancel and OK both close the dialog; cancel leaves the saved mode untouched.
            dismiss();
        } else if (id == Ids.dialog_cancel) {
            dismiss();
        }
    }

    public interface ThemeListener {
        void onThemeSelected(String name);
    }
}
