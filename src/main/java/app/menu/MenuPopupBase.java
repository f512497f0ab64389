package app.menu;

import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

/**
 * A popup list of MenuItem2 entries dropped from an anchor view (or raised above it when there is
 * no room below). Entries come from a MenuItemCallback, by default the activity's own lists;
 * a tap on an enabled entry closes the popup, then tells the listener with the anchor view.
 * Disabled entries are dimmed and take no taps; expandable ones show an arrow.
 */
public abstract class MenuPopupBase {

    public interface MenuItemListener {
        void onMenuItemClick(MenuItem2 item, View view);
    }

    protected final BaseActivity activity;
    protected final MenuItemCallback provider;
    protected final MenuItemListener listener;
    private PopupWindow window;
    private Runnable dismissAction;

    /** Entries come from the activity: getImageEntities, getSelectedEntities and getGroups. */
    protected MenuPopupBase(BaseActivity activity, MenuItemListener listener) {
        this(activity, new MenuItemCallback() {
            @Override
            public List getPreviewItems() {
                return activity.getImageEntities();
            }

            @Override
            public List getDefaultItems() {
                return activity.getSelectedEntities();
            }

            @Override
            public List getMemoryItems() {
                return activity.getGroups();
            }
        }, listener);
    }

    protected MenuPopupBase(BaseActivity activity, MenuItemCallback provider, MenuItemListener listener) {
        this.activity = activity;
        this.provider = provider;
        this.listener = listener;
    }

    /** This popup's entries, read from the provider each time it is shown. */
    protected abstract List getItems(MenuItemCallback provider);

    public void show(View anchor) {
        List items = getItems(provider);
        if (items == null || items.isEmpty() || activity.isFinishing()) {
            return;
        }
        onDismiss();
        float dp = activity.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(0, (int) (6 * dp), 0, (int) (6 * dp));
        TypedValue ripple = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
        for (Object o : items) {
            MenuItem2 item = (MenuItem2) o;
            if (item instanceof CommonMenuItems) {
                View line = new View(activity);
                line.setBackgroundColor(0x1F000000);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) dp));
                lp.setMargins(0, (int) (4 * dp), 0, (int) (4 * dp));
                list.addView(line, lp);
                continue;
            }
            TextView row = new TextView(activity);
            if (item.getText() != null) {
                row.setText(item.getText());
            } else {
                row.setText(item.getTitleId());
            }
            if (item.isExpandable()) {
                row.append("  \u203A");
            }
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setTextColor(0xDE000000);
            row.setMinWidth((int) (168 * dp));
            row.setPadding((int) (16 * dp), (int) (12 * dp), (int) (24 * dp), (int) (12 * dp));
            if (item.getIconRes() != 0) {
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
                row.setCompoundDrawablePadding((int) (12 * dp));
            }
            row.setEnabled(item.isEnabled());
            row.setAlpha(item.isEnabled() ? 1f : 0.38f);
            if (ripple.resourceId != 0) {
                row.setBackgroundResource(ripple.resourceId);
            }
            row.setOnClickListener(v -> {
                onDismiss();
                if (listener != null) {
                    listener.onMenuItemClick(item, anchor);
                }
            });
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(8 * dp);
        window = new PopupWindow(scroll, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(background);
        window.setElevation(8 * dp);
        window.setOutsideTouchable(true);
        window.setOnDismissListener(() -> {
            if (dismissAction != null) {
                dismissAction.run();
            }
        });
        // showAsDropDown raises the popup above the anchor by itself when it would not fit below
        window.showAsDropDown(anchor);
    }

    /** Closes the popup if it is showing (the dismiss action then runs). */
    public void onDismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    /** Runs each time the popup closes, by a tap, outside touch or onDismiss(). */
    public void setOnDismissAction(Runnable action) {
        dismissAction = action;
    }
}
