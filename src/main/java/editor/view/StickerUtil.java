/*
 * Static helpers for the sticker editor: stroke paints for drawing and erasing, sticker groups
 * loaded from a bundled JSON asset, and a newest-first recent list kept as JSON in AppSettings.
 * Each recent-list method reads the stored string, edits the list and writes it back, deleting
 * files in the sticker cache directory on a BackgroundExecutor thread. It also checks whether a
 * downloadable group is fully present and moves a crop handle to a point derived from four
 * vertices.
 */
package editor.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.prisario.photoeditor.entity.LocalSticker;
import com.prisario.photoeditor.entity.LocalStickerGroup;
import com.prisario.photoeditor.entity.ResourceBean;

import util.DensityUtils;
import app.util.FileUtils;
import dc.StreamUtils;

import editor.ActivityNavigator;
import executor.BackgroundExecutor;
import r9.DownloadHelper;
import resource.LibraryPaths;
import t9.StickerResource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import util.JsonUtil;

import za.AppSettings;
import util.PathUtil;

public abstract class StickerUtil {
    public static Paint createBorderPaint(Context context) {
        // The blur radius is 4 dp in pixels, so edge softness matches across screen densities.
        int radius = DensityUtils.dp2px(context, 4.0F);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        Paint paint = new Paint(1);
        paint.setDither(true);
        // -1 as an ARGB int is opaque white.
        paint.setColor(-1);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        return paint;
    }

    public static Paint createEraserPaint(Context context) {
        int radius = DensityUtils.dp2px(context, 4.0F);
        Paint paint = new Paint(1);
        paint.setDither(true);
        paint.setColor(0);
        // CLEAR makes every pixel under the stroke transparent, whatever the paint colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        return paint;
    }

    public static List loadStickerGroups(Context context) {
        List<LocalStickerGroup> stickerGroups = new ArrayList();
        try {
            // The asset path comes from the navigator's sticker config, and the whole file is read
            // into one string before parsing.
            String jsonData = StreamUtils.readString(context.getResources().getAssets().open(
                    ActivityNavigator.getInstance().getConfig().getStickerConfig().getAssetPath()));
            stickerGroups.addAll(JsonUtil.fromJsonList(jsonData, LocalStickerGroup.class));
        } catch (IOException e) {
            // If opening or reading the asset fails, the returned list is empty.
            e.printStackTrace();
        }
        return stickerGroups;
    }

    public static List getRecentStickers() {
        List stickers = new ArrayList();
        String stickerData = AppSettings.getInstance().getRecentStickers();
        // The stored string "0" means no recent list is saved; anything else is parsed as a JSON
        // array of LocalSticker.
        if (!stickerData.equals("0")) {
            stickers.addAll(JsonUtil.fromJsonList(stickerData, LocalSticker.class));
        }
        return stickers;
    }

    public static void removeRecentSticker(final LocalSticker sticker) {
        List stickers = new ArrayList();
        String stickerData = AppSettings.getInstance().getRecentStickers();
        if (!stickerData.equals("0")) {
            stickers.addAll(JsonUtil.fromJsonList(stickerData, LocalSticker.class));
        }
        // Matches by LocalSticker.equals and removes only the last match.
        int index = stickers.lastIndexOf(sticker);
        if (index >= 0) {
            stickers.remove(index);
        }
        // The cached file is deleted off the calling thread whether or not the sticker was found
        // in the list, and the list is then saved.
        if (sticker.getPath().contains(PathUtil.STICKER_CACHE_DIR)) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FileUtils.deleteFile(new File(sticker.getPath()));
                }
            });
        }
        AppSettings.getInstance().setRecentStickers(JsonUtil.toJson(stickers));
    }

    public static void addRecentSticker(StickerResource sticker) {
        List stickers = new ArrayList();
        String stickerData = AppSettings.getInstance().getRecentStickers();
        if (!stickerData.equals("0")) {
            stickers.addAll(JsonUtil.fromJsonList(stickerData, LocalSticker.class));
        }
        // The lookup below uses LocalSticker.equals against an object that carries only the path.
        LocalSticker localSticker = new LocalSticker();
        localSticker.setPath(sticker.getPath());
        int index = stickers.lastIndexOf(localSticker);
        if (index >= 0) {
            stickers.remove(index);
        }
        // Newest first; an earlier copy was removed above, so a repeat moves to the front instead
        // of appearing twice.
        stickers.add(0, localSticker);
        // The list is capped at 24. Example: 24 saved entries plus the new one make 25, so the
        // entry at index 24, the oldest, is dropped and its cached file deleted.
        if (stickers.size() > 24) {
            final LocalSticker oldestSticker = (LocalSticker) stickers.get(24);
            stickers.remove(oldestSticker);
            if (oldestSticker.getPath().contains(PathUtil.STICKER_CACHE_DIR)) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.deleteFile(new File(oldestSticker.getPath()));
                    }
                });
            }
        }
        AppSettings.getInstance().setRecentStickers(JsonUtil.toJson(stickers));
    }

    public static boolean isGroupDownloaded(ResourceBean.GroupBean group) {
        List urls = new ArrayList();
        for (ResourceBean.GroupBean.DataListBean dataListBean : group.getDataList()) {
            // Each item's full URL is the fixed prefix plus its relative URL; the target directory
            // is the download directory plus the group name.
            urls.add(LibraryPaths.DOWNLOAD_URL_PREFIX + dataListBean.getUrl());
        }
        String prefix = LibraryPaths.DOWNLOAD_DIR + group.getGroup_name();
        // True only when DownloadHelper reports state 3 for this group.
        return DownloadHelper.getDownloadState(group.getGroup_name(), prefix, urls) == 3;
    }

    public static void moveCropHandle(tb.CropLayer cropLayer, float[] vertices) {
        // vertices holds four points as x,y pairs: p1 at 0–1, p2 at 2–3, p3 at 4–5, p4 at 6–7.
        float x1 = vertices[0];
        float y1 = vertices[1];
        float x2 = vertices[2];
        float y2 = vertices[3];
        float x3 = vertices[4];
        float y3 = vertices[5];
        float x4 = vertices[6];
        float y4 = vertices[7];
        switch (cropLayer.getTouchedHandle()) {
            // Handles 0 to 3 go to edge midpoints (p1–p3, p1–p2, p2–p4, p3–p4). Example: p1 (0,0)
            // and p3 (0,100) put handle 0 at (0,50).
            case 0:
                cropLayer.moveHandleTo((x1 + x3) / 2.0F, (y1 + y3) / 2.0F);
                break;
            case 1:
                cropLayer.moveHandleTo((x1 + x2) / 2.0F, (y1 + y2) / 2.0F);
                break;
            case 2:
                cropLayer.moveHandleTo((x2 + x4) / 2.0F, (y2 + y4) / 2.0F);
                break;
            case 3:
                cropLayer.moveHandleTo((x3 + x4) / 2.0F, (y3 + y4) / 2.0F);
                break;
            // Handles 4 to 7 go straight to p1 through p4; any other handle value leaves the crop
            // layer untouched.
            case 4:
                cropLayer.moveHandleTo(x1, y1);
                break;
            case 5:
                cropLayer.moveHandleTo(x2, y2);
                break;
            case 6:
                cropLayer.moveHandleTo(x3, y3);
                break;
            case 7:
                cropLayer.moveHandleTo(x4, y4);
        }
    }
}
