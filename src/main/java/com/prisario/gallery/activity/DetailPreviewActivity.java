/*
 * Detail screen variant that, after the inherited view setup, passes itself to ActivityUtils.setup
 * for extra configuration.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import android.view.View;

import util.ActivityUtils;

public class DetailPreviewActivity extends DetailActivity {

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        ActivityUtils.setup(this);
    }
}
