/*
 * Common base for the app's screens. Each instance joins MyApplication.instance.activities in
 * onCreate and leaves it in onDestroy, and pause and resume are reported to StatsAgent. On KitKat
 * and later the window draws under a translucent status bar, so layouts push their content down
 * with a top-margin view that setActionBarHeight sizes.
 */
package com.samsung.photodesk.activity.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.analytics.agent.StatsAgent;
import com.lb.library.AndroidUtil;
import com.lb.library.DisplayUtil;

import media.album.photo.gallery.R;

/**
 * Base implementation of the activity
 * registers itself with MyApplication
 */
public class BaseActivity extends FragmentActivity implements AppExitListener {

    @Override
    public final void exitApp() {
        AndroidUtil.end(this);
    }

    /**
     * Retrieves the current content fragment
     */
    public BaseFragment getContentFragment() {
        // Returns the fragment held in R.id.main_framelayout, or null if there is none; the cast
        // throws ClassCastException if that fragment is not a BaseFragment.
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_framelayout);
    }

    public final void applyActionBarHeight() {
        // Searches the whole content view, so it only finds the margin view once setContentView
        // has run.
        setActionBarHeight(findViewById(android.R.id.content));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register this activity with the application
        MyApplication.instance.activities.add(this);

        // With a translucent status bar, content starts at the top edge of the screen;
        // setActionBarHeight makes up that height in layouts that ask for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Remove the reference from the application object
        MyApplication.instance.activities.remove(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setActionBarHeight(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only layouts that contain an action_bar_margin_top view are changed; any other
            // layout is left as it is.
            View pad = v.findViewById(R.id.action_bar_margin_top);
            if (pad != null) {
                ViewGroup.LayoutParams params = pad.getLayoutParams();
                // -1 is MATCH_PARENT for the width; the placeholder 0 height is replaced on the
                // next line.
                if (params == null) params = new ViewGroup.LayoutParams(-1, 0);
                params.height = DisplayUtil.getStatusBarHeight(this);
                pad.setLayoutParams(params);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout_* attributes of the root element, and
        // every layout-id call then goes through the View overload below.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }
}
