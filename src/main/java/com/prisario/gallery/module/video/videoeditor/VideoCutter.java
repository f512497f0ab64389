/*
 * Copies the audio and video samples of a source file that lie between two times into a new MP4,
 * by reading them with MediaExtractor and writing them unchanged to MediaMuxer. start runs cut on
 * a new thread. On success it asks the media scanner to index the output; on failure or cancel it
 * deletes the output. It then posts the outcome to the main thread. cut posts progress to the main
 * thread for each written sample. cancel sets a flag that the copy loop checks before each sample.
 * The running flag is static and spans all instances, while the cancel flag belongs to one
 * instance.
 */
package com.prisario.gallery.module.video.videoeditor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.nio.ByteBuffer;

import app.util.AppHolder;

/**
 * Writes the part of a video between two times to a new MP4 file, without re-encoding: the cut
 * starts at the key frame at or before the start time. One cut runs at a time, on its own thread.
 */
public class VideoCutter {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Set by start and cleared by its worker thread once the output has been scanned or deleted;
     * because it is static, isRunning answers for any instance.
     */
    private static volatile boolean running;
    /**
     * Checked before each sample is copied; once set, cut stops copying and returns false, so
     * start deletes the partial file.
     */
    private volatile boolean cancelled;

    public static boolean isRunning() {
        return running;
    }

    /** Cuts video from startMs to endMs into path; the new file is added to the media store. */
    public void start(ImageEntity video, String path, long startMs, long endMs, CutListener listener) {
        running = true;
        new Thread(() -> {
            boolean done;
            try {
                // Times arrive in milliseconds and the extractor works in microseconds, so both
                // are scaled by 1000; e.g. 2500 ms becomes 2,500,000 us. Any exception counts as a
                // failed cut.
                done = cut(video.getPath(), path, startMs * 1000, endMs * 1000, listener);
            } catch (Exception e) {
                done = false;
            }
            if (done) {
                MediaScannerConnection.scanFile(AppHolder.getInstance().getContext(), new String[]{path}, null, null);
            } else {
                // A failed or cancelled cut can leave a partial file, which is removed here.
                new File(path).delete();
            }
            // Cleared before the listener is posted, so a callback that checks isRunning sees
            // false.
            running = false;
            String result = done ? path : null;
            // The listener gets the output path on success and null otherwise, always on the main
            // thread.
            MAIN.post(() -> listener.onCutFinished(result));
        }, "VideoCutter").start();
    }

    public void cancel() {
        cancelled = true;
    }

    private boolean cut(String source, String target, long startUs, long endUs, CutListener listener) throws Exception {
        // The target folder is created when missing because MediaMuxer opens the target file
        // directly.
        File folder = new File(target).getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(source);
            muxer = new MediaMuxer(target, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Maps each extractor track index to its muxer track index, or to -1 for a track that
            // is neither video nor audio and so is skipped.
            int[] tracks = new int[extractor.getTrackCount()];
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE declared by any selected
            // track, so readSampleData has room for the biggest sample.
            int bufferSize = 1024 * 1024;
            int selected = 0;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                tracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    tracks[i] = muxer.addTrack(format);
                    // Counts the tracks still being copied; the loop below ends when it reaches
                    // zero.
                    selected++;
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            // The rotation from the metadata is set as the orientation hint before muxer.start,
            // which must come first, so the output keeps the source's orientation.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(source);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (rotation != null) {
                    muxer.setOrientationHint(Integer.parseInt(rotation));
                }
            } finally {
                retriever.release();
            }
            muxer.start();
            // Seeking to the previous sync sample makes the output begin on a key frame, which may
            // be before startUs; e.g. a start of 5 s with key frames every 2 s begins at 4 s.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // baseUs is that key frame's time; subtracting it from each sample makes the output
            // start at zero. getSampleTime gives -1 when no sample is left, which is clamped to 0
            // here.
            long baseUs = Math.max(0, extractor.getSampleTime());
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (selected > 0 && !cancelled) {
                int track = extractor.getSampleTrackIndex();
                int size = extractor.readSampleData(buffer, 0);
                // A negative track or size means the extractor has no more samples.
                if (track < 0 || size < 0) {
                    break;
                }
                long time = extractor.getSampleTime();
                if (time > endUs) {
                    // this track is done; the others may still have samples up to the end
                    extractor.unselectTrack(track);
                    selected--;
                    continue;
                }
                // Samples earlier than baseUs are skipped, since their output time would be
                // negative.
                if (time >= baseUs) {
                    // The sync flag is carried over so the muxer marks key frames in the output.
                    info.set(0, size, time - baseUs,
                            (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    muxer.writeSampleData(tracks[track], buffer, info);
                    // Progress is the written span over the whole cut span, capped at 1. For
                    // example, with a base of 4 s and an end of 10 s, a sample at 7 s gives 3/6 =
                    // 0.5. The max(1, ...) avoids dividing by zero when the end equals the base.
                    float progress = Math.min(1f, (time - baseUs) / (float) Math.max(1, endUs - baseUs));
                    MAIN.post(() -> listener.onCutProgress(progress));
                }
                extractor.advance();
            }
            muxer.stop();
            // The muxer is stopped even after a cancel; the return value then tells start to
            // delete the file.
            return !cancelled;
        } finally {
            // Both are released on every path, including an exception, which start turns into a
            // failed cut.
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
