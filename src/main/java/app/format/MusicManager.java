/*
 * Picks background music for a story that has none by rotating through built-in asset tracks plus
 * local copies of a custom playlist. Separately, it steps to the next custom track that has no
 * local copy. The rotation positions are read from StorySp.
 */
package app.format;

import android.text.TextUtils;

import com.prisario.gallery.module.story.entity.Story;

import app.util.AppHolder;
import app.util.FileUtils;
import util.PermissionUtils;

import app.prefs.StorySp;

import app.music.MusicInfo;

import app.story.StoryMusic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MusicManager {
    /**
     * Created lazily by getInstance and kept in a static field.
     */
    private static MusicManager instance;
    private List customPlaylist;
    private List builtinPlaylist;

    private MusicManager() {
        builtinPlaylist = new ArrayList();
        builtinPlaylist.add("music/BeachDisco.mp3");
        builtinPlaylist.add("music/Summer Smile.mp3");
    }

    /**
     * The last applied track is only read here; an empty or unlisted one gives index -1, so the
     * search starts at 0.
     */
    private String nextBuiltinTrack() {
        String lastTrack = StorySp.getInstance().getLastApplyMusic();
        int index = TextUtils.isEmpty(lastTrack) ? -1 : builtinPlaylist.indexOf(lastTrack);
        return findPlayableTrack(builtinPlaylist, index + 1);
    }

    private String nextCustomTrack() {
        if (customPlaylist == null || customPlaylist.isEmpty() || !PermissionUtils.isGranted(AppHolder.getInstance().getContext())) {
            return null;
        }
        String lastTrack = StorySp.getInstance().getLastDownloadMusic();
        // Advances one step and wraps: with [x, y] and last y, the index is 2, so it goes back to
        // x. That track is saved as the new position even when null is returned.
        int index = customPlaylist.indexOf(lastTrack) + 1;
        if (index >= customPlaylist.size()) {
            index = 0;
        }
        String nextTrack = (String) customPlaylist.get(index);
        StorySp.getInstance().setLastDownloadMusic(nextTrack);
        // A track whose local copy already exists gives null, so callers only get tracks missing
        // locally.
        if (FileUtils.exists(toLocalPath(nextTrack))) {
            return null;
        }
        return nextTrack;
    }

    public static MusicManager getInstance() {
        if (instance == null) {
            instance = new MusicManager();
        }
        return instance;
    }

    /**
     * Wraps to 0 at the end and recurses until isValidTrack accepts a track; index 0 is always a
     * built-in asset, so the search ends there at the latest.
     */
    private String findPlayableTrack(List list, int index) {
        if (index >= list.size()) {
            index = 0;
        }
        String track = (String) list.get(index);
        if (isValidTrack(track)) {
            return track;
        }
        return findPlayableTrack(list, index + 1);
    }

    public boolean isValidTrack(String track) {
        return "music/BeachDisco.mp3".equals(track) || "music/Summer Smile.mp3".equals(track) || FileUtils.exists(track);
    }

    public String toLocalPath(String track) {
        // With no slash, lastIndexOf is -1 and the whole string is kept; "a/b/song.mp3" becomes
        // musicBaseUrl + "song.mp3".
        String fileName = track.substring(track.lastIndexOf("/") + 1);
        return StoryMusic.musicBaseUrl + fileName;
    }

    public MusicInfo buildMusicInfo(Story story) {
        MusicInfo musicInfo = new MusicInfo();
        // A story that already has a music path gets an empty MusicInfo.
        if (TextUtils.isEmpty(story.getMusicPath())) {
            musicInfo.setMusicPath(nextBuiltinTrack());
            musicInfo.setPlayPath(nextCustomTrack());
        }
        return musicInfo;
    }

    public void setCustomPlaylist(List playlist) {
        customPlaylist = playlist;
        // The built-in list is rebuilt as the two assets followed by the local path of each custom
        // track; the playlist must not be null.
        builtinPlaylist = new ArrayList();
        builtinPlaylist.add("music/BeachDisco.mp3");
        builtinPlaylist.add("music/Summer Smile.mp3");
        Iterator it = customPlaylist.iterator();
        while (it.hasNext()) {
            builtinPlaylist.add(toLocalPath((String) it.next()));
        }
    }
}
