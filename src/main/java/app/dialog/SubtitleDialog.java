/*
 * Full-screen dialog for searching subtitles for a video: the query starts as the video's file
 * name, the chosen languages appear as a tappable link, and a second link points to the subtitle
 * site. On search it builds a SubtitleRequest, opens a SubtitleDownloadDialog that the searcher
 * reports into, opens a tip URL and closes itself. The showAd flag links the search path to the
 * dismiss listener, which checks it before touching the player. The languages field is filled by
 * showLanguages and read when the request is built.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.WindowCompat;

import theme.ThemeManager;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;
import com.lb.country.Language;

import app.common.AppConfig;
import util.EditTextUtils;
import util.ToastUtils;

import java.io.File;
import java.util.List;

import app.player.PlayerManager;
import res.Colors;
import res.Ids;
import res.Layouts;
import res.Strings;
import span.ColorClickableSpan;
import app.language.LanguageStore;
import subtitle.SubtitleSearcher;
import theme.ThemeConfig;
import web.UrlOpener;

public class SubtitleDialog extends BaseDialogFragment implements View.OnClickListener {
    private View panel;
    private TextView sourceLinkView;
    private TextView siteLinkView;
    private EditText nameInput;
    /**
     * Video whose path seeds the query and which is attached to the request.
     */
    private final ImageEntity image;
    /**
     * Raw list whose elements are cast to Language for display; replaced whenever the language
     * picker returns.
     */
    private List languages;
    private boolean showAd = true;

    public SubtitleDialog(BaseActivity activity, ImageEntity image) {
        this.image = image;
    }

    private void showLanguages(List languages) {
        final StringBuilder builder = new StringBuilder(activity.getResources().getString(Strings.subtitle_language_label) + ": ");
        // start marks where names begin, right after the label. For example, a label part of 10
        // characters (colon and space included) followed by English and French gives a span from
        // 10 to 24 over "English,French".
        int start = builder.length();
        this.languages = languages;
        for (int i = 0; i < this.languages.size(); i++) {
            builder.append(((Language) this.languages.get(i)).getName());
            // Names are joined by commas with none after the last. An empty list leaves only the
            // label, which then carries the span.
            if (i != this.languages.size() - 1) {
                builder.append(",");
            }
        }
        SpannableStringBuilder language = new SpannableStringBuilder(builder.toString());
        // The span's click listener is this dialog, so taps on it are routed into onClick.
        ColorClickableSpan clickableSpan = new ColorClickableSpan(ThemeManager.getInstance().getTheme().getThemeColor());
        clickableSpan.setOnClickListener(this);
        int end = builder.length();
        if (end == start) {
            start = 0;
        }
        // EXCLUSIVE_INCLUSIVE lets text appended at the span's end take the span as well.
        language.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sourceLinkView.setText(language);
    }

    private CharSequence buildSiteLinkText() {
        String text = activity.getResources().getString(Strings.subtitle_source, "www.opensubtitles.org");
        String site = "www.opensubtitles.org";
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ColorClickableSpan clickableSpan = new ColorClickableSpan(ThemeManager.getInstance().getTheme().getThemeColor());
        clickableSpan.setOnClickListener(this);
        // the site name is the clickable part
        int start = text.indexOf(site);
        // If the formatted string does not contain the site name, the span falls back to the same
        // length counted from the start of the text.
        if (start < 0) {
            start = 0;
        }
        int end = start + site.length();
        builder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }


    @Override
    public boolean isCanceledOnTouchOutside() {
        return true;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(getBackgroundColor());
    }

    @Override
    public boolean isBackCancelable() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * Both window dimensions fill the screen for every configuration, and the methods are final so
     * subclasses keep that.
     */
    @Override
    protected final int getWindowWidth(Configuration newConfig) {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected final int getWindowHeight(Configuration newConfig) {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void setupWindowAttributes(WindowManager.LayoutParams attributes) {
        // Cutout mode exists from API 28 on; it is set before the parent applies the attributes,
        // so the window may extend into the short-edge cutout.
        if (Build.VERSION.SDK_INT >= 28) {
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.setupWindowAttributes(attributes);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = LayoutInflater.from(activity).inflate(Layouts.dialog_subtitle_search, null);
        siteLinkView = content.findViewById(Ids.subtitle_site);
        // A LinkMovementMethod is needed for the clickable spans on these views to receive taps.
        siteLinkView.setMovementMethod(LinkMovementMethod.getInstance());
        siteLinkView.setText(buildSiteLinkText());

        panel = content.findViewById(Ids.subtitle_panel);
        ThemeConfig themeConfig = (ThemeConfig) ThemeManager.getInstance().getTheme();
        panel.setBackground(themeConfig.getDialogBackground());
        sourceLinkView = content.findViewById(Ids.subtitle_language);
        sourceLinkView.setMovementMethod(LinkMovementMethod.getInstance());
        nameInput = content.findViewById(Ids.subtitle_name);
        // The query is limited to 80 characters and starts as the file name taken from the video
        // path, extension included.
        EditTextUtils.setMaxLength(nameInput, 80);
        nameInput.setText(new File(image.getPath()).getName());
        if (ThemeManager.getInstance().getTheme().isDark())
            nameInput.setHighlightColor(nameInput.getResources().getColor(Colors.highlight_dark));
        else
            nameInput.setHighlightColor(nameInput.getResources().getColor(Colors.highlight_light));
        content.findViewById(Ids.subtitle_cancel).setOnClickListener(this);
        content.findViewById(Ids.subtitle_search).setOnClickListener(this);
        // Renders the stored language choice at creation; the picker later replaces it through the
        // same method.
        showLanguages(LanguageStore.getSelectedLanguages());
        // resume playback when the dialog closes without a search
        setOnDismissListener(dialog -> {
            if (showAd) {
                if (activity instanceof VideoPlayActivity && ((VideoPlayActivity) activity).wasPlaying()) {
                    PlayerManager.getInstance().play();
                }
            }
        });
        return content;
    }

    public void openUrl(Activity activity, String url) {
        UrlOpener.open(activity, url);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Ids.subtitle_search) {
            // An empty result shows a toast and keeps the dialog open.
            String name = EditTextUtils.getText(nameInput, true);
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(activity, Strings.subtitle_name_empty);
                return;
            }
            SubtitleRequest request = new SubtitleRequest()
                    .setImage(image)
                    .setLanguages(languages)
                    .setQuery(name)
                    .setUserAgent("YOUR_USER_AGENT");
            // The download dialog is shown before the search starts and is passed to the searcher,
            // which reports results into it.
            SubtitleDownloadDialog dialog = new SubtitleDownloadDialog(activity, request, null);
            dialog.show();
            SubtitleSearcher.search(activity, request, dialog);
            openUrl(activity, activity.getString(Strings.subtitle_search_tip));
            // Cleared before dismiss so the dismiss listener does not resume playback after a
            // search.
            showAd = false;
            dismiss();
        } else if (id == Ids.subtitle_cancel) {
            dismiss();
        } else if (id == Ids.subtitle_language) {
            // The picker's result is shown and becomes the languages used by the next search.
            DialogHelper.showTipDialog(activity, languages -> showLanguages(languages));
        } else if (id == Ids.subtitle_site) {
            siteLinkView.setText(siteLinkView.getText());
            Uri uri = Uri.parse("https://www.opensubtitles.org");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // Passing this package as the browser application id lets a browser that honours the
            // extra reuse one window for links from this app.
            intent.putExtra("com.android.browser.application_id", activity.getPackageName());
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                // A failure to start the activity, such as no app handling the link, is swallowed
                // and logged only in debug builds.
                if (AppConfig.DEBUG)
                    AppConfig.log("Exception", e.toString());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog or its window can be null, in which case nothing changes; otherwise the window
        // is forced to full screen and centred.
        final Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            final Window window = dialog.getWindow();
            // Not fitting system windows lets the content draw behind the system bars.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            WindowCompat.setDecorFitsSystemWindows(window, false);
        }
    }
}
