package com.prisario.gallery.module.hide.provider;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

/**
 * Gives the files of the private space, which the media store does not list, content Uris other
 * apps can read when shared. Declared in the manifest with authority "&lt;package&gt;.privacy" and
 * the paths of @xml/h2_file_paths.
 */
public class PrivacyProvider extends FileProvider {

    public static Uri getContentUri(Context context, ImageEntity image) {
        return getUriForFile(context, context.getPackageName() + ".privacy", new File(image.getPath()));
    }
}
