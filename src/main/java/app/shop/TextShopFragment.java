/*
 * Shows font groups in a tabbed pager, one page and one custom tab per group. initView wires
 * TabLayout to ViewPager2 and asks FrameStore for the font groups. When a result with status 1
 * arrives, the group whose name matches the system language's native name moves to the second tab,
 * and the list goes to the adapter. The callback is cleared when the view is destroyed.
 */
package app.shop;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.FontEntityGroup;

import app.common.AppConfig;
import app.util.ListUtil;

import adapter.FontGroupAdapter;

import com.google.android.material.tabs.TabLayoutMediator;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import res.LayoutIds;
import app.ids.ResourceIds;

import base.BaseFragment;

import store.FrameStore;

public class TextShopFragment extends BaseFragment {

    private FontGroupAdapter adapter;

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_shop_text;
    }


    /**
     * Maps locale keys to native language names; a match is found by comparing this name with each
     * group's name.
     */
    private Map getLanguageNames() {
        Map languages = new HashMap();
        languages.put("ru", "Русский");// Russian
        languages.put("hi", "हिन्दी");// Hindi
        languages.put("ko", "한국어");// Korean
        languages.put("fa", "فارسی");// Persian
        languages.put("ar", "لغة عربية"); // Arabic
        languages.put("ja", "日本語");// Japanese
        languages.put("fr", "Français");// French
        languages.put("es", "Español");// Spanish
        languages.put("pt", "Português"); // Portuguese
        languages.put("zh", "简体中文"); // Chinese simplified
        languages.put("zh_TW", "繁体中文"); // Chinese traditional
        return languages;
    }

    // Moves the font group of the system language to the second tab
    private void onFontsGroupReady(List<FontEntityGroup> groups) {
        // Reordering is skipped for two or fewer groups, but the list still reaches the adapter
        // below.
        if (groups.size() > 2) {
            // Locale.toString gives forms such as "fr_FR" or "zh_HK".
            String systemLanguage = Locale.getDefault().toString();
            // Traditional Chinese is keyed as "zh_TW" whether the region is Taiwan or Hong Kong;
            // any other locale keeps its first two letters, so "fr_FR" becomes "fr" and "zh_CN"
            // becomes "zh".
            if (systemLanguage.startsWith("zh_TW") || systemLanguage.startsWith("zh_HK")) {
                systemLanguage = "zh_TW";
            } else {
                systemLanguage = systemLanguage.substring(0, 2);
            }
            if (AppConfig.DEBUG) {
                Log.e("ShopTextFragment", "onFontsGroupReady locale:" + Locale.getDefault().toString() + " language:" + systemLanguage);
            }

            // Languages missing from the map leave the order unchanged.
            String languageName = (String) getLanguageNames().get(systemLanguage);
            if (languageName != null) {
                int index = ListUtil.indexOf(groups, group -> languageName.equals(group.getName()));
                // Skips when no group matches or the match is already second; a match at index 4
                // is removed and put back at 1, shifting the former groups at 1 to 3 down by one.
                if (index != -1 && index != 1) {
                    groups.add(1, groups.remove(index));
                }
            }
        }
        adapter.setFonts(groups);
    }

    @Override
    protected void initView(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        TabLayout tabLayout = root.findViewById(ResourceIds.tab_layout);
        ViewPager2 vp = root.findViewById(ResourceIds.view_pager);
        adapter = new FontGroupAdapter((BaseActivity) activity);
        vp.setAdapter(adapter);
        // Each tab gets a custom view whose label is the name of the group at that position.
        new TabLayoutMediator(tabLayout, vp, (tab, position) -> {
            View root2 = LayoutInflater.from(activity).inflate(LayoutIds.item_font_tab, tab.view, false);
            TextView label = (TextView) root2.findViewById(ResourceIds.text_view);
            label.setText(adapter.getGroup(position).getName());
            tab.setCustomView(root2);
        }).attach();
        // Only results with status 1 are used; any other status is ignored and the pager keeps its
        // current content.
        FrameStore.loadFontGroups(false, result -> {
            if (result.getStatus() == 1) {
                onFontsGroupReady((List<FontEntityGroup>) result.getData());
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Clears the callback set up in initView before the view goes away.
        FrameStore.clearFontCallback();
        super.onDestroyView();
    }
}
