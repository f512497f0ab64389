package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;

import app.album.ContactInfo;
import app.common.FeedbackManager;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;
import app.util.PackageUtils;
import util.ToastUtils;

/** Lets the user write to the developers, with screenshots; FeedbackManager sends the email. */
public class ActivityFeedback extends BaseActivity implements View.OnClickListener {
    private FeedbackManager feedback;
    private EditText contentView;
    private TextView imagesView;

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
        view.findViewById(ResourceIds.feedbackAddImage).setOnClickListener(this);
        view.findViewById(ResourceIds.feedbackSend).setOnClickListener(this);
        showImageCount();
    }

    private void showImageCount() {
        imagesView.setText(getString(StringRes.feedbackImageCount, feedback.getImages().size()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.back) {
            finish();
        } else if (v.getId() == ResourceIds.feedbackAddImage) {
            feedback.pickImages();
        } else if (v.getId() == ResourceIds.feedbackSend) {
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
