/*
 * Checks custom views built in code on a bare AppCompatActivity: the gallery list's empty view and
 * scroll switch, the number lock's digit handling, theme changes reaching listeners and themed
 * views, and the bottom bar's response to nested scrolling. Where a view posts work to the main
 * looper, the test idles or advances it before asserting.
 */
package com.prisario.gallery.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.lock.NumberLockView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ids.ResourceIds;
import security.LockListener;
import theme.Theme;
import theme.ThemeListener;
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * Smallest adapter that can hold rows: plain TextView holders with nothing bound and the count
     * taken from items, so tests change content by editing items and notifying.
     */
    private static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> items = new ArrayList<>();

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        public int getItemCount() {
            return items.size();
        }
    }

    @Test
    public void galleryListShowsItsEmptyViewOnlyWhileItHasNoItems() {
        GalleryRecyclerView list = new GalleryRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        View empty = new View(activity);
        Items adapter = new Items();
        // The empty view is set before the adapter, so attaching an adapter with no items already
        // shows it and hides the list.
        list.setEmptyView(empty);
        list.setAdapter(adapter);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        adapter.items.add("a");
        adapter.notifyItemInserted(0);
        // After the insert notification, with one item, the list and the empty view swap
        // visibility.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        list.setScrollEnabled(false);
        // Direction 1 means scrolling down; with scrolling off the list reports it cannot.
        assertFalse(list.canScrollVertically(1));
    }

    @Test
    public void numberLockReportsFourDigitsThenTakesNoMoreInput() {
        NumberLockView lock = new NumberLockView(activity, null);
        activity.setContentView(lock);
        List<String> entered = new ArrayList<>();
        List<Integer> lengths = new ArrayList<>();
        lock.setListener(new LockListener() {
            public void onPasswordChanged(int length) {
                lengths.add(length);
            }

            public void updateHint() {
            }

            public void onPasswordEntered(String password) {
                entered.add(password);
            }
        });
        // Keys 1 and 9, delete, then 2, 3, 4, 5: lengths run 1, 2, back to 1, then 2, 3, 4; the
        // fourth digit completes "1234", and the 5 adds neither a length nor a second password.
        lock.findViewById(ResourceIds.numberKey1).performClick();
        lock.findViewById(ResourceIds.numberKey9).performClick();
        lock.findViewById(ResourceIds.numberKeyDelete).performClick();
        lock.findViewById(ResourceIds.numberKey2).performClick();
        lock.findViewById(ResourceIds.numberKey3).performClick();
        lock.findViewById(ResourceIds.numberKey4).performClick();
        lock.findViewById(ResourceIds.numberKey5).performClick();
        // Advancing 100 ms runs anything the clicks posted to the main looper before the lists are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

        assertEquals(List.of("1234"), entered);
        assertEquals(List.of(1, 2, 1, 2, 3, 4), lengths);
    }

    @Test
    public void themeChangeReachesListenersAndThemedViews() {
        ThemeManager manager = ThemeManager.getInstance();
        List<Theme> seen = new ArrayList<>();
        // Recording listener; it is removed at the end because ThemeManager is a shared singleton.
        ThemeListener listener = seen::add;
        manager.addListener(listener);
        ColorImageView icon = new ColorImageView(activity, null);
        activity.setContentView(icon);

        Theme green = manager.getThemeSource().getThemes().get(1);
        manager.setTheme(green);

        assertEquals(List.of(green), seen);
        // Setting a theme also stores its theme color in GallerySettings.
        assertEquals(green.getThemeColor(), app.common.GallerySettings.getInstance().getThemeColor());
        // The themed icon tints itself with a LightingColorFilter whose multiply color is the new
        // accent color.
        assertEquals(green.getAccentColor(), ((android.graphics.LightingColorFilter) icon.getColorFilter()).getColorMultiply());
        manager.removeListener(listener);
    }

    @Test
    public void bottomBarFollowsTheScrollBetweenShownAndHidden() {
        androidx.coordinatorlayout.widget.CoordinatorLayout parent = new androidx.coordinatorlayout.widget.CoordinatorLayout(activity);
        View bar = new View(activity);
        // Laid out 100 pixels tall; the largest expected translation, 100, equals this height.
        bar.layout(0, 0, 300, 100);
        com.prisario.gallery.module.behavior.BottomBarBehavior<View> behavior =
                new com.prisario.gallery.module.behavior.BottomBarBehavior<>();
        int[] consumed = new int[2];
        int[] expected = {0, 0, 60, 100, 70};
        int[] scrolls = {10, -4, 40, 40, -20};
        for (int i = 0; i < scrolls.length; i++) {
            behavior.onNestedPreScroll(parent, bar, bar, 0, scrolls[i], consumed);
            // Idling lets anything the behaviour posted run before the translation is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("after scroll " + i, expected[i], bar.getTranslationY(), 0f);
        }
    }
}
