/*
 * Shows one image, from a path passed in the arguments, in a zoomable view. Tapping the image goes
 * back, and zoom is reset both on tap and each time the fragment resumes, so it always reopens
 * unzoomed.
 */
package app.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.view.TouchImageView;

import base.BaseFragment;

import loader.ImageLoader;

import res.LayoutIds;
import app.ids.ResourceIds;

public class ImagePreviewFragment extends BaseFragment implements View.OnClickListener {
    private TouchImageView iv;

    /**
     * Use this factory: initView reads the path back from the "key_path" argument and fails
     * without it.
     */
    public static ImagePreviewFragment newInstance(String path) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putString("key_path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_image_preview;
    }

    @Override
    protected void initView(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        String path = getArguments().getString("key_path");
        iv = (TouchImageView) root.findViewById(ResourceIds.preview_image);
        // Limits zoom to six times the image's base scale.
        iv.setMaxScale(6f);
        iv.setOnClickListener(this);
        ImageLoader.load(activity, path, iv);
    }

    @Override
    public void onClick(View v) {
        ((BaseActivity) activity).onBackPressed();
        // Resets zoom after going back, so if this instance is shown again it starts unzoomed.
        iv.resetZoom();
    }

    @Override
    public void onResume() {
        super.onResume();
        iv.resetZoom();
    }
}
