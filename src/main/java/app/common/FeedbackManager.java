/*
 * Collects a feedback report and hands it to an email app as a send with multiple attachments.
 * Callers fill fields through the chained setters, add image Uris via getImages and category
 * strings via getCategories, then call send. send validates on the calling thread, builds the body
 * and attachments on BackgroundExecutor, and opens a chooser through PeriodicRefresher. pickImages
 * starts a picker under request 12309, which handleImageResult consumes, and the chooser uses
 * 12310, which isEmailResult recognises. The authority must be set before any file becomes a Uri.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.text.format.Formatter;

import androidx.core.content.FileProvider;

import executor.BackgroundExecutor;

import app.ids2.DialogResIds;

import app.media.IntentFileResolver;

import app.common.AppConfig;
import app.util.DeviceUtils;
import util.DeviceUtils2;
import app.util.DisplayUtils;
import app.util.FileUtils;
import app.util.PackageUtils;
import util.PeriodicRefresher;
import util.ProductRepository;
import util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeedbackManager {
    private final Activity activity;
    private String feedbackEmail;
    private String appName;
    private String content;
    private String appVersion;
    private String otherInfo;
    /**
     * Category labels appended to the body as one comma-separated line; when the list is empty,
     * that line is left out.
     */
    private final List categories;
    private final List images; // list of image Uri
    /**
     * Set when send dispatches its work and cleared just before the chooser opens, so repeated
     * taps in between are ignored.
     */
    private boolean sending;
    private String authority; // file provider authority

    public FeedbackManager(Activity activity) {
        this.activity = activity;
        this.categories = new ArrayList();
        this.images = new ArrayList();
    }

    /**
     * Dumps this process's logcat into recent_app.log under the app root and returns a shareable
     * Uri for it. It blocks on the logcat process, which is why send calls it from its background
     * task.
     */
    private Uri createLogAttachment() {
        String path = FileUtils.getRootPath() + "log/" + "recent_app.log";
        FileUtils.createFile(path, true);

        try {
            int pid = android.os.Process.myPid();
            // --pid limits output to this process, -d dumps and exits, and -f writes to the file.
            String cmd = "logcat -d -n 200 --pid=" + pid + " -f " + path;
            // Waits for logcat to finish writing. The Uri is returned even if this throws.
            Runtime.getRuntime().exec(cmd).waitFor();
        } catch (Exception e) {
            AppConfig.logError("FeedbackManager", e);
        }

        // On Nougat and later, this needs the authority to name a FileProvider whose paths cover
        // the log file.
        return this.toUri(new File(path));
    }

    /**
     * Checks the required fields in a fixed order and toasts only the first one missing. otherInfo
     * and categories are optional, and images may hold up to six, so a seventh fails.
     */
    private boolean validateInputs() {
        if (this.feedbackEmail == null) {
            ToastUtils.show(this.activity, "Error : Feedback email is null");
            return false;
        } else if (this.appName == null) {
            ToastUtils.show(this.activity, "Error : App name is null");
            return false;
        } else if (this.appVersion == null) {
            ToastUtils.show(this.activity, "Error : App version is null");
            return false;
        } else if (this.content == null) {
            ToastUtils.show(this.activity, "Error : Feedback content is null");
            return false;
        } else if (this.authority == null) {
            ToastUtils.show(this.activity, "Error : FileProviderAuthority content is null");
            return false;
        } else if (images.size() > 6) {
            ToastUtils.show(this.activity, "Error : Feedback images is too many");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Puts the user's text first, then a system info line. For example, a 1080x2400 screen with
     * smallest width 411 renders as screen 1080x2400_sw411dp, and the language appears as a
     * three-letter code such as eng.
     */
    private String buildBody() {
        StringBuilder builder = new StringBuilder();
        String separ = "_";
        int smallestScreenWidth = this.activity.getResources()
                .getConfiguration().smallestScreenWidthDp;
        long canAvailable = FileUtils.getAvailableMemory(this.activity);
        long totalAvailable = FileUtils.getTotalMemory(this.activity);
        int[] screenMetrics = DisplayUtils.getScreenSize(this.activity, true, false);

        builder.append(this.content);
        builder.append("\n\n\n\n");
        builder.append("System info(");
        builder.append("version ").append(this.appVersion);
        builder.append(", ").append("model ").append(Build.MODEL);
        builder.append(", ").append("android v").append(Build.VERSION.RELEASE);
        builder.append(", ").append("screen ").append(screenMetrics[0])
                .append("x").append(screenMetrics[1]).append(separ).append("sw")
                .append(smallestScreenWidth).append("dp");
        builder.append(", ").append("memory ").append(this.formatSize(canAvailable))
                .append("/").append(this.formatSize(totalAvailable));
        builder.append(", ").append("language ")
                .append(Locale.getDefault().getISO3Language());
        if (this.otherInfo != null) {
            builder.append(", ").append("other ").append(this.otherInfo);
        }

        builder.append(")");
        if (!this.categories.isEmpty()) {
            builder.append("\n\n");
            builder.append("Category : ");

            for (Object entry : this.categories) {
                builder.append((String) entry).append(",");
            }

            // Drops the trailing comma, so categories Crash and UI read Category : Crash,UI.
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Copies images first so the log Uri is never added to the caller's list; the log always goes
     * last.
     */
    private ArrayList collectAttachments() {
        ArrayList attachments = new ArrayList(this.images);
        Uri logUri = createLogAttachment();
        if (logUri != null) {
            attachments.add(logUri);
        }

        return attachments;
    }

    /**
     * Nougat and later reject file Uris shared with other apps, so a FileProvider content Uri is
     * used there.
     */
    private Uri toUri(File file) {
        return DeviceUtils.isAtLeastNougat() ? FileProvider.getUriForFile(this.activity, this.authority, file)
                : Uri.fromFile(file);
    }

    /**
     * Upper-cases the localized size text; a null result passes through unchanged.
     */
    public String formatSize(long size) {
        String sizeStr = Formatter.formatFileSize(this.activity, size);
        return sizeStr != null ? sizeStr.toUpperCase() : sizeStr;
    }

    /**
     * This is the live list: Uris added here are attached on send and count toward the six-image
     * limit.
     */
    public List getImages() {
        return images;
    }

    public List getCategories() {
        return this.categories;
    }

    /**
     * Claims any result for request 12309, even a cancelled one. On RESULT_OK the file
     * resolves off the main thread and the Uri goes to the callback, not into images.
     */
    public boolean handleImageResult(int requestCode, int resultCode, Intent data, ProductRepository.Callback callback) {
        if (requestCode != 12309) {
            return false;
        } else {
            if (resultCode == Activity.RESULT_OK) {
                BackgroundExecutor.getInstance().execute(() -> {
                    // Resolving the picked file runs off the main thread. A failed resolve
                    // delivers nothing, so the callback is never called.
                    IntentFileResolver.Result processedResult = IntentFileResolver.resolve(this.activity, data, null);
                    if (processedResult.isSuccess()) {
                        Uri imageUri = this.toUri(new File(processedResult.getPath()));
                        PeriodicRefresher.getInstance().post(() -> {
                            callback.onResult(imageUri);
                        });
                    }

                });
            }

            return true;
        }
    }

    /**
     * Matches the chooser's request code only; resultCode and data are not read, so a cancelled
     * chooser also counts.
     */
    public boolean isEmailResult(int requestCode, int resultCode, Intent data) {
        return requestCode == 12310;
    }

    public void pickImages() {
        // 第一种方式，使用系统自带的PickVisualMedia
        boolean isSupported = false;
        // The system photo picker action needs API 30 with SDK extension level 2 or higher.
        if (Build.VERSION.SDK_INT >= 30) {
            int extensionVersion = SdkExtensions.getExtensionVersion(30);
            if (extensionVersion >= 2) {
                try {
                    Intent intent = new Intent("android.provider.action.PICK_IMAGES");
                    intent.setType("image/*");
                    // If no activity handles the intent, the exception is logged and the next
                    // option is tried.
                    activity.startActivityForResult(intent, 12309);
                    isSupported = true;
                } catch (Exception e) {
                    AppConfig.logError("FeedbackManager", e);
                }
            }
        }

        // 第二种方式，使用ACTION_GET_CONTENT
        if (!isSupported) {
            try {
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("image/*");
                activity.startActivityForResult(intent, 12309);
                isSupported = true;
            } catch (Exception e) {
                AppConfig.logError("FeedbackManager", e);
            }
        }

        // 第三种方式，使用ACTION_PICK
        if (!isSupported) {
            try {
                Intent intent = new Intent("android.intent.action.PICK");
                intent.setType("image/*");
                activity.startActivityForResult(intent, 12309);
                isSupported = true;
            } catch (Exception e) {
                AppConfig.logError("FeedbackManager", e);
            }
        }

        if (!isSupported) {
            // Reached only when all three intents failed to start.
            ToastUtils.show(activity, DialogResIds.dialogTitleResId);
        }

    }

    /**
     * Returns without doing anything while a send is pending, when the click check rejects the
     * tap, or when validation fails.
     */
    public void send() {
        if (!sending) {
            if (!DeviceUtils2.isClickAllowed()) {
                return;
            }
            if (!validateInputs()) {
                return;
            }
            // The flag is set before the background work, so a second tap cannot queue another
            // send.
            sending = true;
            BackgroundExecutor.getInstance().execute(() -> {
                Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                intent.setType("message/rfc822");
                intent.putExtra("android.intent.extra.EMAIL", new String[]{feedbackEmail});
                intent.putExtra("android.intent.extra.SUBJECT", appName + " Feedback");
                intent.putExtra("android.intent.extra.TEXT", buildBody());
                // When this mail package is installed, the intent is pinned to it and the chooser
                // offers only that app.
                if (PackageUtils.isInstalled(activity, "com.google.android.gm")) {
                    intent.setPackage("com.google.android.gm");
                }
                // logcat runs here, on the background thread.
                ArrayList attachments = collectAttachments();
                if (!attachments.isEmpty()) {
                    intent.putParcelableArrayListExtra("android.intent.extra.STREAM", attachments);
                }
                // Lets the receiving app read the content Uris.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Clears the flag and opens the chooser through PeriodicRefresher; its result
                // arrives under 12310.
                PeriodicRefresher.getInstance().post(() -> {
                    sending = false;
                    Intent chooser = Intent.createChooser(intent, "Send Email");
                    activity.startActivityForResult(chooser, 12310);
                });
            });
        }
    }

    /**
     * Each setter returns this for chaining, and validateInputs checks every field they set before
     * sending.
     */
    public FeedbackManager setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public FeedbackManager setAppVersion(String version) {
        this.appVersion = version;
        return this;
    }

    public FeedbackManager setContent(String content) {
        this.content = content;
        return this;
    }

    public FeedbackManager setEmail(String email) {
        this.feedbackEmail = email;
        return this;
    }

    public FeedbackManager setAuthority(String authority) {
        this.authority = authority;
        return this;
    }
}
