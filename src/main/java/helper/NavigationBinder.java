package helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lfj.common.view.navigation.NavigationLayout;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.album.photo.gallery.R;
import model.BackgroundItem;
import resource.LibraryPaths;
import com.prisario.photoeditor.entity.ResourceBean;
import util.ToastUtils;

/**
 * Fills the editors' tool bars: one icon-over-title item per BackgroundItem, tagged with the
 * item's type (an Integer), so a tap can be told apart by the tag whatever the item's position.
 */
public final class NavigationBinder {
    private NavigationBinder() {
    }

    public static void bind(Activity activity, NavigationLayout layout, List items) {
        layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Object object : items) {
            BackgroundItem item = (BackgroundItem) object;
            View view = inflater.inflate(R.layout.item_navigation, layout, false);
            ((ImageView) view.findViewById(R.id.itemIcon)).setImageResource(item.getIconId());
            ((TextView) view.findViewById(R.id.itemText)).setText(item.getNameId());
            view.setTag(item.getType());
            layout.addView(view);
            setSelected(activity, (ViewGroup) view, false);
        }
    }

    /** Shows an item (icon over title) as selected, in the theme colour, or not. */
    public static void setSelected(Context context, ViewGroup item, boolean selected) {
        int color = ContextCompat.getColor(context, selected ? R.color.theme : R.color.icon_normal);
        item.setSelected(selected);
        ImageView icon = item.findViewById(R.id.itemIcon);
        TextView text = item.findViewById(R.id.itemText);
        if (icon != null) {
            icon.setColorFilter(color);
        }
        if (text != null) {
            text.setTextColor(color);
        }
    }

    /** Whether a photo can go into an editor: its file decodes as an image. A toast says when not. */
    public static boolean canSelect(Context context, ImageEntity image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            return true;
        }
        ToastUtils.show(context, R.string.edit_unsupported);
        return false;
    }

    /**
     * Where the items of a downloaded resource group are kept (see ResourceBean.GroupBean
     * getLocalPath), from position from on.
     */
    public static List<String> buildList(List<ResourceBean.GroupBean.DataListBean> items, String groupName, int from) {
        List<String> paths = new ArrayList<>();
        for (int i = from; i < items.size(); i++) {
            paths.add(new File(LibraryPaths.DOWNLOAD_DIR + groupName, new File(items.get(i).getUrl()).getName()).getPath());
        }
        return paths;
    }

    /** Opens the store page of the app with this package name (the store app, else its web page). */
    public static void openStore(Activity activity, String packageName) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setData(android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        activity.startActivity(intent);
    }

    /** Frees the pooled bitmaps the bars' icons and thumbnails left once an editor closed. */
    public static void release() {
        com.bumptech.glide.Glide.get(app.util.AppHolder.getInstance().getContext()).getBitmapPool().clearMemory();
    }

    /** A button laid out as an icon (first child) over a label (second child): fills both, sets its click. */
    public static void bindButton(android.widget.LinearLayout button, int iconId, int textId, View.OnClickListener listener) {
        ((ImageView) button.getChildAt(0)).setImageResource(iconId);
        ((TextView) button.getChildAt(1)).setText(textId);
        button.setOnClickListener(listener);
    }
}
