package app.music;

import app.story.StoryMusic;

import app.loader.DataRequest;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The music list is a JSON array of track paths relative to storyBaseUrl, for example
 * ["music/Morning.mp3"]; the result is the list of their URLs.
 */
public class StoryMusicParser implements DataRequest.Parser {
    @Override
    public Object parse(String text) throws Exception {
        JSONArray array = new JSONArray(text);
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            urls.add(StoryMusic.storyBaseUrl + array.getString(i));
        }
        return urls;
    }
}
