/*
 * Feedback screen: initView configures a FeedbackManager with the contact address, app name,
 * version code and a file-provider authority, and binds a horizontal strip that mirrors
 * feedback.getImages(). showImageCount refreshes the strip and the count label together after
 * every add or removal. Sending requires non-blank text. onActivityResult first checks for the
 * email's return, which closes the screen, and otherwise hands the result to the manager as a
 * possible image pick.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;

import app.album.ContactInfo;
import app.common.FeedbackManager;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;
import app.util.PackageUtils;
import gallery.adapter.PreviewUriAdapter;
import util.ToastUtils;

/**
 * Lets the user write to the developers, with screenshots shown in a strip (its add tile picks one,
 * a tile's action removes it); FeedbackManager sends the email.
 */
public class ActivityFeedback extends BaseActivity implements View.OnClickListener {
    private FeedbackManager feedback;
    private EditText contentView;
    private TextView imagesView;
    private PreviewUriAdapter imagesAdapter;

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.feedbackLayout;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        feedback = new FeedbackManager(this)
                .setEmail(ContactInfo.getEmail())
                .setAppName(getString(StringRes.app_name))
                .setAppVersion(String.valueOf(PackageUtils.getVersionCode(this)))
                .setAuthority(getPackageName() + ".fileprovider");
        contentView = view.findViewById(ResourceIds.feedbackContent);
        imagesView = view.findViewById(ResourceIds.feedbackImages);
        view.findViewById(ResourceIds.back).setOnClickListener(this);
        RecyclerView strip = view.findViewById(ResourceIds.recyclerView);
        strip.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        imagesAdapter = new PreviewUriAdapter(this);
        imagesAdapter.setOnItemClickListener((uri, v, position) -> {
            // The add tile carries the adapter's EMPTY_URI marker and is matched by identity;
            // tapping any other tile removes that image from the manager's list and refreshes.
            if (uri == PreviewUriAdapter.EMPTY_URI) {
                feedback.pickImages();
            } else {
                feedback.getImages().remove(uri);
                showImageCount();
            }
        });
        strip.setAdapter(imagesAdapter);
        view.findViewById(ResourceIds.feedbackSend).setOnClickListener(this);
        showImageCount();
    }

    private void showImageCount() {
        // Both the label and the strip read the manager's list, so they stay in step as long as
        // every change goes through this method.
        imagesView.setText(getString(StringRes.feedbackImageCount, feedback.getImages().size()));
        imagesAdapter.setUris(feedback.getImages());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.back) {
            finish();
        } else if (v.getId() == ResourceIds.feedbackSend) {
            // Trimmed, so text of only whitespace counts as empty and shows the feedbackEmpty
            // toast instead of sending.
            String content = contentView.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.show(this, StringRes.feedbackEmpty);
                return;
            }
            feedback.setContent(content).send();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The email check runs first; when it matches, the screen closes and the image handler is
        // not called.
        if (feedback.isEmailResult(requestCode, resultCode, data)) {
            finish();
            return;
        }
        feedback.handleImageResult(requestCode, resultCode, data, uri -> {
            feedback.getImages().add(uri);
            showImageCount();
        });
    }
}
