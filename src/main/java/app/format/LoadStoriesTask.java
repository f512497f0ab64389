/*
 * Fetches the stories related to the activity's current story off the UI thread, then hands the
 * list to the panel's bindStories on the UI thread.
 */
package app.format;

import app.album.AlbumHelper;

import java.util.List;

class LoadStoriesTask implements Runnable {
    final MemoryPreviewPanel panel;

    LoadStoriesTask(MemoryPreviewPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        List list = AlbumHelper.getRelatedStories(MemoryPreviewPanel.getActivity(panel).getCurrentStory());
        LoadStoriesTask taskVar = this;
        MemoryPreviewPanel.getActivity(panel).runOnUiThread(() -> taskVar.panel.bindStories(list));
    }
}
