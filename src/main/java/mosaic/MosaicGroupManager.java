/*
 * Builds the list of mosaic groups once and caches it. The classic group always comes first, then
 * each group read from the bundled XML config in document order. The asset path comes from the app
 * config, and the parser is the platform's pull parser.
 */
package mosaic;

import android.content.Context;
import android.util.Xml;

import com.prisario.photoeditor.entity.MosaicGroup;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.util.AppHolder;
import editor.ActivityNavigator;
import media.album.photo.gallery.R;

/**
 * The mosaics: the "classic" group (pixel and blur, made from the photo) and the texture groups
 * of the bundled mosaic config, an asset of the form
 * {@code <mosaics><group name="..."><mosaic shader="asset path" thumb="asset path"/></group></mosaics>}.
 * Without that asset only the classic group is offered.
 */
public final class MosaicGroupManager {
    private static MosaicGroupManager instance;
    private List<MosaicGroup> groups;

    private MosaicGroupManager() {
    }

    public static synchronized MosaicGroupManager getInstance() {
        if (instance == null) {
            instance = new MosaicGroupManager();
        }
        return instance;
    }

    /**
     * Built lazily under the instance lock, so concurrent first callers share one list. Later
     * calls return that same mutable list.
     */
    public synchronized List<MosaicGroup> getGroups() {
        if (groups == null) {
            groups = new ArrayList<>();
            MosaicGroup classic = new MosaicGroup("classic");
            // Classic entries have no thumb path and use a drawable resource instead. Config
            // entries get 0 in that slot.
            classic.getMosaicList().add(new MosaicGroup.MosaicEntity("mosaic/0_shader.webp", null, R.drawable.e1_mosaic_pixel));
            classic.getMosaicList().add(new MosaicGroup.MosaicEntity("mosaic/1_shader.webp", null, R.drawable.e1_mosaic_blur));
            groups.add(classic);
            groups.addAll(readConfig(AppHolder.getInstance().getContext()));
        }
        return groups;
    }

    private static List<MosaicGroup> readConfig(Context context) {
        List<MosaicGroup> result = new ArrayList<>();
        String path = ActivityNavigator.getConfig().getArtConfig().getMosaicConfig().getAssetPath();
        try (InputStream in = context.getAssets().open(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            MosaicGroup group = null;
            // Only start tags matter. Each group tag opens a new current group, and every later
            // mosaic tag is added to it until the next group tag.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("group".equals(parser.getName())) {
                    group = new MosaicGroup(parser.getAttributeValue(null, "name"));
                    result.add(group);
                } else if ("mosaic".equals(parser.getName()) && group != null) {
                    group.getMosaicList().add(new MosaicGroup.MosaicEntity(parser.getAttributeValue(null, "shader"),
                            parser.getAttributeValue(null, "thumb"), 0));
                }
            }
        } catch (Exception e) {
            // no bundled mosaic config
        }
        // If parsing fails partway, the groups read up to that point are still returned. A missing
        // asset gives an empty list.
        return result;
    }
}
