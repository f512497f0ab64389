/*
 * Groups near-duplicate photos by perceptual hash. process first hands the list to hashAll, which
 * loads each supported, non-excluded image through Glide on background threads as a 32x32
 * center-cropped thumbnail. Each thumbnail is turned to gray and passed through a 2D DCT, and only
 * the 8x8 low-frequency corner is kept. From that corner the code sets the hash and DCT average on
 * the entity, and the gray step stores its RGB means. A shared atomic counter, whose monitor also
 * serves as the lock, counts every entry, and the task that reaches the list size fires the
 * completion callback. That callback compares entities by Hamming distance and colour means, marks
 * matches as grouped, and reports a flat list of group headers each followed by its images.
 */
package app.similar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SimilarImageEntity;

import app.common.AlbumNameHelper;

import executor.BackgroundExecutor;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.FutureTarget;

import app.ids.StringRes;

/**
 * 相似图片分组
 * 基于 pHash（感知哈希）算法实现相似图片分组
 * 通过 Glide 获取缩略图，使用 DCT（离散余弦变换）计算图像哈希
 * 然后通过汉明距离比较相似度，将相似图片归为一组
 */
public class SimilarImageGrouper extends BaseHashTask {
    /**
     * Side of the square thumbnail Glide produces; a 32x32 gray matrix gives a 32x32 DCT whose
     * top-left quarter is 8x8, so 64 coefficients feed the hash.
     */
    private final int thumbSize = 32;
    /**
     * Count of list entries finished in the current hashAll run, shared by the loop and every
     * worker task and reset at the start of each run; its monitor also serializes progress reports
     * and the completion callback.
     */
    private final AtomicInteger completedCount = new AtomicInteger();

    /**
     * 计算二维数组的二维离散余弦变换（DCT）
     * DCT 是 pHash 算法的核心，将图像从空间域转换到频率域
     *
     * @param matrix 灰度图像矩阵
     * @return DCT 变换后的低频系数
     */
    private double[][] dct2d(double[][] matrix) {
        // The smaller side keeps every product square; the 32x32 thumbnail gives dim 32.
        int dim = Math.min(matrix.length, matrix[0].length);
        double[][] dctMat = dctMatrix(dim);
        double[][] dctMatT = transpose(dctMat, dim);

        // 对图像矩阵执行 DCT...
        double[][] dctRes = multiply(dctMat, matrix, dim);
        // Together the two products form C·M·Cᵀ: the first transforms columns and this one rows,
        // leaving the lowest frequencies near [0][0].
        dctRes = multiply(dctRes, dctMatT, dim);

        // 缩小矩阵
        return topLeftQuarter(dctRes);
    }

    /**
     * 计算给定维度的离散余弦变换（DCT）矩阵
     * DCT 矩阵用于图像从空间域到频率域的转换
     *
     * @param n 矩阵的维度
     * @return DCT 矩阵（n x n）
     */
    private double[][] dctMatrix(int n) {
        double[][] matrix = new double[n][n];
        // Row 0 is the constant basis, 1/sqrt(n), about 0.177 for n = 32; rows 1 to n-1 scale a
        // cosine by sqrt(2/n), which makes the matrix orthonormal.
        double c1 = 1.0 / Math.sqrt(n);
        // 对第一行赋值(c1)
        for (int i = 0; i < n; i++) {
            matrix[0][i] = c1;
        }
        for (int i = 1; i < n; i++) {
            for (int j = 0; j < n; j++) {
                matrix[i][j] = Math.sqrt(2.0 / n) * Math.cos(i * Math.PI * (j + 0.5) / n);
            }
        }
        return matrix;
    }

    /**
     * 计算图片哈希码（将 DCT 低频系数矩阵转换为 64 位哈希值）
     * 将 DCT 变换后的矩阵数据中不低于平均值的数据置为 1，低于平均值的置为 0
     *
     * @param matrix DCT 变换后的低频系数矩阵
     * @param average 平均值，用于二值化
     * @return 64 位哈希值
     */
    private long computeHash(double[][] matrix, int average) {
        int width = matrix.length;
        int height = matrix[0].length;
        // Cells are flattened row by row, [i][j] going to i*height + j, so an 8x8 input fills
        // indices 0 to 63.
        byte[] hashArray = new byte[width * height];
        // 将矩阵中大于等于平均值的置为1，反之置为0
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                // With >=, a coefficient exactly equal to the truncated average yields a 1.
                if (matrix[i][j] >= average) {
                    hashArray[i * height + j] = 1;
                } else {
                    hashArray[i * height + j] = 0;
                }
            }
        }
        // 64 位 bit 位组成 Hash 值
        long a1 = 0L, a2 = 0L;
        // a1 takes the last 32 cells in reverse, cell 63 as bit 0 up to cell 32 as bit 31; the
        // first half goes to a2, which the return shifts above a1.
        for (int i = 0; i < width * height; i++) {
            if (i < width * height / 2) {
                a1 += (long) hashArray[width * height - 1 - i] << i;
            } else {
                a2 += (long) (hashArray[width * height - 1 - i] << (i - (width * height / 2 - 1)));
            }
        }
        return (a2 << (width * height / 2)) + a1;
    }

    /**
     * 对给定的二维数组求平均值
     * 输入为经过两步DCT运算后得到的二维矩阵
     *
     * @param digests 二维矩阵
     * @return 矩阵元素的平均值
     */
    private int average(double[][] digests) {
        int width = digests.length;
        int height = digests[0].length;
        // The compound += casts each running total back to int, so the sum is truncated at every
        // step, and the return uses integer division; cells summing to 650 over 64 entries give
        // 10.
        int sum = 0;
        for (double[] digest : digests) {
            for (int j = 0; j < height; j++) {
                sum += digest[j];
            }
        }
        return sum / (width * height);
    }

    /**
     * 将 Bitmap 转换为灰度图像数据矩阵
     * 同时计算 RGB 均值
     *
     * @param bitmap 输入的 Bitmap 图像
     * @param imageEntity 图片实体
     * @return 灰度图像数据矩阵
     */
    private double[][] getGrayDigests(Bitmap bitmap, SimilarImageEntity imageEntity) {
        // Indexed [x][y], column first; the 32x32 thumbnail gives 1024 cells.
        double[][] digests = new double[bitmap.getWidth()][bitmap.getHeight()];
        int r, g, b;
        int mAvgR = 0, mAvgG = 0, mAvgB = 0;
        // 逐像素计算灰度值并累加 RGB
        for (int x = 0; x < bitmap.getWidth(); ++x) {
            for (int y = 0; y < bitmap.getHeight(); ++y) {
                int color = bitmap.getPixel(x, y);
                // Channels come from the ARGB int with alpha ignored; pixel 0xFF8040 gives gray
                // 255*0.3 + 128*0.59 + 64*0.11 = 159.06.
                r = (color >> 16) & 0xff;
                g = (color >> 8) & 0xff;
                b = color & 0xff;
                digests[x][y] = r * 0.3 + g * 0.59 + b * 0.11;
                mAvgR += r;
                mAvgG += g;
                mAvgB += b;
            }
        }
        // Integer division truncates each mean; for 1024 pixels a channel sum is at most 261120,
        // well inside int range.
        mAvgR /= (bitmap.getWidth() * bitmap.getHeight());
        mAvgG /= (bitmap.getWidth() * bitmap.getHeight());
        mAvgB /= (bitmap.getWidth() * bitmap.getHeight());
        imageEntity.setAvgRed(mAvgR);
        imageEntity.setAvgGreen(mAvgG);
        imageEntity.setAvgBlue(mAvgB);
        return digests;
    }

    /**
     * 根据已经处理的图片，计算图片的感知哈希值（64 位的 Hash 值）
     * 这样便于比较两幅图像的指纹（距离越小哈希值越相似）
     *
     * @param bitmap 输入的 Bitmap 图像
     */
    private void hashImage(Bitmap bitmap, SimilarImageEntity imageEntity) {
        // Gray conversion also stores the RGB means; the DCT average then serves both as the
        // binarizing threshold and, stored on the entity, as a colour check in process.
        double[][] grayDigests = getGrayDigests(bitmap, imageEntity);
        double[][] lowFreDigests = dct2d(grayDigests);
        int average = average(lowFreDigests);
        imageEntity.setAverage(average);
        long hash = computeHash(lowFreDigests, average);
        imageEntity.setHash(hash);
    }

    /**
     * 异步计算所有图片的哈希值
     * 遍历图片列表，使用 Glide 加载缩略图并计算哈希
     *
     * @param context 上下文
     * @param list 图片列表
     * @param progressListener 进度监听器
     * @param onComplete 完成回调
     */
    private void hashAll(Context context, List list, final ProgressListener progressListener, final CompletionCallback onComplete) {
        // 在提交异步任务之前，检查是否有文件需要处理
        // 如果列表为空，也需要调用完成回调
        if (list.isEmpty() && onComplete != null) {
            onComplete.onComplete();
            return;
        }

        // Every entry must add exactly one, whether skipped, failed or hashed, for the count to
        // reach list.size().
        completedCount.set(0);
        for (int i = 0; i < list.size(); i++) {
            if (cancelled) {
                break;
            }
            SimilarImageEntity imageEntity = (SimilarImageEntity) list.get(i);
            // Unsupported or excluded paths are counted on the calling thread without any load.
            if (!imageEntity.isSupported() || AlbumNameHelper.isExcluded(imageEntity.getPath())) {
                // 跳过不需要处理的文件，也要计数
                // 跳过的文件也要计入，否则完成回调可能永远不会被调用
                if (onComplete != null) {
                    int count = completedCount.incrementAndGet();
                    // If every worker finished before the last entry turns out skipped, this
                    // increment reaches the size and this thread runs completion.
                    if (count >= list.size()) {
                        synchronized (completedCount) {
                            onComplete.onComplete();
                        }
                    }
                }
                continue;
            }
            // Hashing runs on the background executor, so hashAll returns early and results arrive
            // only through the callbacks.
            BackgroundExecutor.getInstance().execute(() -> {
                // A task that sees cancellation returns before loading and without counting.
                if (cancelled) {
                    BackgroundExecutor.cancelAll();
                    return;
                }
                Bitmap bitmap = null;
                FutureTarget<Bitmap> target = null;
                try {
                    // The request asks for a 32x32 bitmap; get() blocks this worker thread until
                    // Glide delivers or throws.
                    target = Glide.with(context)
                            .asBitmap()
                            .load(imageEntity.getPath())
                            .transform(new ThumbnailTransform())
                            .submit(thumbSize, thumbSize);
                    bitmap = target.get();
                } catch (Exception ignore) {
                }
                int current;
                // Any load failure leaves bitmap null: the entry counts but has no hash set here
                // and sends no progress report.
                if (bitmap == null) {
                    // 即使加载失败也要计数
                    current = completedCount.incrementAndGet();
                } else {
                    // Hashing stays outside the lock so workers hash in parallel; only counting
                    // and reporting are serialized.
                    hashImage(bitmap, imageEntity);
                    // 更新进度
                    // A count and its report go together under this lock, and completion takes
                    // it too, so no report follows the grouping's counts.
                    synchronized (completedCount) {
                        current = completedCount.incrementAndGet();
                        if (progressListener != null) {
                            // 进度总数为整个列表的大小（list.size()）
                            progressListener.onProgress(current, list.size());
                        }
                    }
                }
                // Clearing comes after hashImage because it releases the bitmap back to Glide.
                if (target != null) {
                    Glide.with(context).clear(target);
                }
                // 检查是否所有任务都完成了
                // Only the task that counted the last image completes, so the grouping runs once.
                if (onComplete != null && current == list.size()) {
                    synchronized (completedCount) {
                        onComplete.onComplete();
                    }
                }
            });
        }
    }

    /**
     * 计算两个 64 位整数哈希值的汉明距离
     * 汉明距离越小，图片越相似
     *
     * @param a1 第一个图片的哈希值
     * @param a2 第二个图片的哈希值
     * @return 两个哈希值之间不同位的个数
     */
    private int hammingDistance(long a1, long a2) {
        int difference = 0;
        // 异或
        long sqrt = a1 ^ a2;
        // Each step clears the lowest set bit, so the loop runs once per differing bit; a1 ^ a2 =
        // 0b1011 takes three steps and returns 3.
        while (sqrt != 0) {
            sqrt &= sqrt - 1;
            difference++;
        }
        return difference;
    }

    /**
     * 两个矩阵相乘
     *
     * @param matrix1 第一个矩阵
     * @param matrix2 第二个矩阵
     * @param n 矩阵维度
     * @return 相乘后的结果矩阵
     */
    private double[][] multiply(double[][] matrix1, double[][] matrix2, int n) {
        // A plain triple loop over the first n rows and columns, 32768 multiply-adds for n = 32.
        double[][] resMat = new double[n][n];
        int i, j, k;
        for (i = 0; i < n; i += 1) {
            for (j = 0; j < n; j += 1) {
                resMat[i][j] = 0;
                for (k = 0; k < n; k += 1) {
                    resMat[i][j] += matrix1[i][k] * matrix2[k][j];
                }
            }
        }
        return resMat;
    }

    /**
     * 返回矩阵左上角 1/4 的内容
     * 取 DCT 变换的低频系数
     *
     * @param digests 原始矩阵
     * @return 左上角 1/4 的子矩阵
     */
    private double[][] topLeftQuarter(double[][] digests) {
        // Integer division keeps the corner: 32 / 4 = 8 gives the 8x8 block.
        double[][] res = new double[digests.length / 4][digests[0].length / 4];
        for (int i = 0; i < digests.length / 4; i++) {
            System.arraycopy(digests[i], 0, res[i], 0, digests[0].length / 4);
        }
        return res;
    }

    /**
     * 矩阵的转置
     *
     * @param matrix 原始矩阵
     * @param n 矩阵维度
     * @return 转置后的矩阵
     */
    private double[][] transpose(double[][] matrix, int n) {
        double[][] matT = new double[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                matT[i][j] = matrix[j][i];
            }
        }
        return matT;
    }

    /**
     * 相似图片分组核心方法
     * 1. 先计算所有图片的感知哈希值
     * 2. 根据汉明距离比较相似度
     * 3. 将相似图片归为一组
     */
    @Override
    public void process(final Context context, final List list, final ProgressListener progressListener) {
        // Grouping runs inside the completion callback, on whichever thread made the final count.
        hashAll(context, list, progressListener, () -> {
            if (cancelled) {
                return;
            }
            // 获取屏幕分辨率
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            List imageGroupList = new ArrayList<>();
            int group = 1;
            // The number advances only when a group forms, so titles stay consecutive: 1, 2, 3.
            String uuid = context.getString(StringRes.groupTitle, group++);
            // 遍历所有图片，检查是否和列表中其他元素作比较，寻找相似元素
            for (int i = 0; i < list.size(); i++) {
                if (cancelled) {
                    break;
                }
                SimilarImageEntity imageEntity = (SimilarImageEntity) list.get(i);
                // A zero hash counts as no hash; a grouped image is never again an anchor or a
                // candidate, so each image joins at most one group.
                if (imageEntity == null || imageEntity.getHash() == 0 || imageEntity.isGrouped()) {
                    continue;
                }
                // 保存和当前图片相似的元素的列表
                List items = null;
                // Candidates are matched against this anchor only, not each other, and list order
                // decides which image anchors.
                for (int k = 0; k < list.size(); k++) {
                    if (cancelled) {
                        break;
                    }
                    SimilarImageEntity otherImage = (SimilarImageEntity) list.get(k);
                    // Skips any entry equal to the anchor, the anchor itself included.
                    if (imageEntity.equals(otherImage)) {
                        continue;
                    }
                    if (otherImage == null || otherImage.getHash() == 0 || otherImage.isGrouped()) {
                        continue;
                    }
                    // 两张图片分辨率都大于屏幕时允许一定的颜色均值差异，否则要求颜色均值完全一致
                    if (Math.min(imageEntity.getWidth(), imageEntity.getHeight()) > Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)
                            && Math.min(otherImage.getWidth(), otherImage.getHeight()) > Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)) {
                        // Each pair of subtractions bounds an absolute difference: DCT averages
                        // within 5, each channel mean within 16, and under 5 differing hash bits.
                        if (!(((imageEntity.getAverage() - otherImage.getAverage() <= 5) && (otherImage.getAverage() - imageEntity.getAverage() <= 5))
                                && (imageEntity.getAvgRed() - otherImage.getAvgRed() <= 16)
                                && (otherImage.getAvgRed() - imageEntity.getAvgRed() <= 16)
                                && (imageEntity.getAvgGreen() - otherImage.getAvgGreen() <= 16)
                                && (otherImage.getAvgGreen() - imageEntity.getAvgGreen() <= 16)
                                && (imageEntity.getAvgBlue() - otherImage.getAvgBlue() <= 16)
                                && (otherImage.getAvgBlue() - imageEntity.getAvgBlue() <= 16) && hammingDistance(imageEntity.getHash(), otherImage.getHash()) < 5)) {
                            continue;
                        }
                    } else {
                        // Paired <= 0 tests demand equal averages and equal channel means, with
                        // the same Hamming limit.
                        if (!(((imageEntity.getAverage() - otherImage.getAverage() <= 0) && (otherImage.getAverage() - imageEntity.getAverage() <= 0))
                                && (imageEntity.getAvgRed() - otherImage.getAvgRed() <= 0)
                                && (otherImage.getAvgRed() - imageEntity.getAvgRed() <= 0)
                                && (imageEntity.getAvgGreen() - otherImage.getAvgGreen() <= 0)
                                && (otherImage.getAvgGreen() - imageEntity.getAvgGreen() <= 0)
                                && (imageEntity.getAvgBlue() - otherImage.getAvgBlue() <= 0)
                                && (otherImage.getAvgBlue() - imageEntity.getAvgBlue() <= 0) && hammingDistance(imageEntity.getHash(), otherImage.getHash()) < 5)) {
                            continue;
                        }
                    }
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    // Matches take indices in the order found: 0, 1, 2.
                    otherImage.setGrouped(true);
                    otherImage.setGroupIndex(items.size());
                    otherImage.setTitle(uuid);
                    items.add(otherImage);
                }
                if (items != null && !items.isEmpty()) {
                    ImageGroupEntity imageGroupEntity = new ImageGroupEntity();
                    // The anchor goes last with the next index: if B and C match A, B is 0, C is
                    // 1, A is 2, and the result gains [header, B, C, A].
                    imageEntity.setGroupIndex(items.size());
                    imageEntity.setGrouped(true);
                    imageEntity.setTitle(uuid);
                    items.add(imageEntity);

                    imageGroupEntity.setTitle(uuid);
                    imageGroupEntity.setImages(items);
                    imageGroupList.add(imageGroupEntity);
                    // The result is flat: each header is followed by its images, which also sit in
                    // the header's own list.
                    imageGroupList.addAll(items);
                    uuid = context.getString(StringRes.groupTitle, group++);
                }
                // Reached only for compared anchors; a skipped entry continues before it.
                if (progressListener != null) {
                    // The number of photos compared so far, list.size() at the end. onResult follows.
                    progressListener.onCount(i + 1);
                }
            }

            if (progressListener != null) {
                // A cancel during comparison breaks the loops yet still reports the groups so far;
                // one before grouping returns at the top with no result.
                progressListener.onResult(imageGroupList);
            }
        });
    }

    /**
     * 完成回调接口
     * 用于通知异步任务全部完成
     */
    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Glide 缩略图转换器
     * 将图片转换为指定大小的缩略图
     */
    class ThumbnailTransform extends BitmapTransformation {

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The key is the class name, so every instance shares one disk-cache key; getBytes
            // uses the platform charset.
            messageDigest.update(cacheKey().getBytes());
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // outWidth and outHeight are ignored; the crop always targets the thumbSize square.
            return TransformationUtils.centerCrop(pool, toTransform, thumbSize, thumbSize);
        }

        public String cacheKey() {
            return getClass().getName();
        }

    }
}
