/*
 * Parses the whole file once into two parallel lists of cue times and texts, then maps each
 * position to a cue by a linear search. setSubtitle must run before setPosition; until then, or
 * after a failed load, setPosition shows nothing. The outline is an extra stroke pass drawn before
 * the normal fill pass.
 */
package app.subtitle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.candidate.SubtitleCandidate;

/**
 * Shows the cue of a SubRip (.srt) or WebVTT subtitle that belongs to the playing position, shifted
 * by the video's subtitle offset (ms), with an optional outline (setShadow) and glow (setEdge).
 */
public class SubtitleView extends AppCompatTextView {
    /**
     * Hours are optional, and a comma (SubRip) or dot (WebVTT) comes before the milliseconds.
     * Groups 1 to 4 hold the start time and groups 5 to 8 the end time.
     */
    private static final Pattern TIMING = Pattern.compile(
            "(?:(\\d+):)?(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(?:(\\d+):)?(\\d{2}):(\\d{2})[,.](\\d{3})");
    /**
     * Both lists stay in step: index i of each describes the same cue.
     */
    private final List<long[]> times = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    /**
     * Taken from the image in setSubtitle and subtracted from the position, so a positive offset
     * shows cues later.
     */
    private int offset;
    private int strokeColor = Color.BLACK;
    private float strokeWidth;

    public SubtitleView(Context context) {
        super(context);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the cues of subtitle for image; a null subtitle clears them. */
    public void setSubtitle(ImageEntity image, SubtitleCandidate subtitle) {
        times.clear();
        texts.clear();
        setText("");
        offset = image != null ? image.getSubtitleOffset() : 0;
        if (subtitle == null || subtitle.getPath() == null) {
            return;
        }
        try {
            String content = new String(Files.readAllBytes(new File(subtitle.getPath()).toPath()), StandardCharsets.UTF_8);
            // Removing CR lets CRLF files split on blank lines. A block with no timing line, such
            // as a WEBVTT header, is skipped.
            for (String block : content.replace("\r", "").split("\n\\s*\n")) {
                Matcher m = TIMING.matcher(block);
                if (m.find()) {
                    times.add(new long[]{toMs(m, 1), toMs(m, 5)});
                    // The cue text is whatever follows the timing line, with markup tags such as
                    // <i> stripped.
                    texts.add(block.substring(m.end()).trim().replaceAll("<[^>]*>", ""));
                }
            }
        } catch (Exception e) {
            // If the file cannot be read, the view keeps no cues, so it shows nothing.
            e.printStackTrace();
        }
    }

    /**
     * For "01:02:03,456" this gives ((1*60+2)*60+3)*1000+456 = 3723456 ms; a missing hours group
     * counts as 0.
     */
    private static long toMs(Matcher m, int g) {
        return ((Long.parseLong(m.group(g) != null ? m.group(g) : "0") * 60 + Long.parseLong(m.group(g + 1))) * 60
                + Long.parseLong(m.group(g + 2))) * 1000 + Long.parseLong(m.group(g + 3));
    }

    /** Shows the cue at this playing position (ms), or nothing between cues. */
    public void setPosition(int position) {
        // With an offset of 500, position 2000 looks for the cue covering 1500. Both the start and
        // end bounds are inclusive.
        long at = position - offset;
        String text = "";
        for (int i = 0; i < times.size(); i++) {
            if (at >= times.get(i)[0] && at <= times.get(i)[1]) {
                text = texts.get(i);
                // Where cues overlap, the earliest in the file wins.
                break;
            }
        }
        // Skips setText when the cue is unchanged, so repeated position updates within one cue do
        // not reset the text.
        if (!TextUtils.equals(text, getText())) {
            setText(text);
        }
    }

    /** The screen stays on while the video plays. */
    public void setPlaying(boolean playing) {
        setKeepScreenOn(playing);
    }

    public void setColors(int textColor, int backgroundColor) {
        setTextColor(textColor);
        setBackgroundColor(backgroundColor);
    }

    /** Outline around the letters. */
    public void setShadow(int color, float width) {
        strokeColor = color;
        strokeWidth = width;
        invalidate();
    }

    /** Soft glow around the letters; radius 0 turns it off. */
    public void setEdge(int color, float radius) {
        setShadowLayer(radius, 0, 0, radius > 0 ? color : Color.TRANSPARENT);
    }

    public void setOffset(float x, float y) {
        setTranslationX(x);
        setTranslationY(y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke pass: draws the text in strokeColor with STROKE style, then restores FILL and the
        // text colour so the second pass draws the normal letters on top.
        if (strokeWidth > 0 && getText().length() > 0) {
            int textColor = getCurrentTextColor();
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColor);
        }
        super.onDraw(canvas);
    }
}
