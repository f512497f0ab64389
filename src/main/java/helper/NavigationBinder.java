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

import java.util.List;

import media.album.photo.gallery.R;
import model.BackgroundItem;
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
}
