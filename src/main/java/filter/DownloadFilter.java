/*
 * Recolours a bitmap through a downloaded lookup image, read from DownloadHelper's local path for
 * downloadPath, and blends each pixel towards the looked-up colour by intensity. The name and path
 * are set in the constructor and only read afterwards.
 */
package filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import resource.DownloadHelper;

/**
 * A look downloaded from the resource server as a 512x512 lookup image: an 8x8 grid of 64x64
 * tiles, blue choosing the tile and red and green the cell. Until downloaded it changes nothing.
 */
public class DownloadFilter extends Filter {
    private final String name;
    private final String downloadPath;

    public DownloadFilter(int thumbnail, String name, String downloadPath) {
        this.filterType = thumbnail;
        this.name = name;
        this.downloadPath = downloadPath;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        // The lookup image is decoded again on every apply; a missing file or an image of any
        // other size gives an unchanged mutable copy instead.
        Bitmap lut = BitmapFactory.decodeFile(DownloadHelper.getLocalPath(downloadPath));
        if (lut == null || lut.getWidth() != 512 || lut.getHeight() != 512) {
            return source.copy(Bitmap.Config.ARGB_8888, true);
        }
        int[] table = new int[512 * 512];
        lut.getPixels(table, 0, 512, 0, 0, 512, 512);
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        float t = intensity / 100f;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            // For r=200, g=100, b=130 the tile is 32, x = 0*64+50 = 50 and y = 4*64+25 = 281, so
            // the colour is read from table[281*512+50].
            int tile = b >> 2;
            int x = (tile % 8) * 64 + (r >> 2);
            int y = (tile / 8) * 64 + (g >> 2);
            int m = table[y * 512 + x];
            // Linear blend by t with truncation: r=200 towards 100 at intensity 50 gives 150;
            // alpha is kept from the source pixel.
            int nr = (int) (r + (((m >> 16) & 0xff) - r) * t);
            int ng = (int) (g + (((m >> 8) & 0xff) - g) * t);
            int nb = (int) (b + ((m & 0xff) - b) * t);
            pixels[i] = (c & 0xff000000) | (nr << 16) | (ng << 8) | nb;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
