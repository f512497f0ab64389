package app.music;

/**
 * The music chosen for a story that has none: musicPath is a track that can play now (a bundled
 * asset or a downloaded file), playPath a listed track not downloaded yet, fetched in the
 * background so that a later story can use it. Either may be null.
 */
public class MusicInfo {
    private String musicPath;
    private String playPath;

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public String getPlayPath() {
        return playPath;
    }

    public void setPlayPath(String playPath) {
        this.playPath = playPath;
    }
}
