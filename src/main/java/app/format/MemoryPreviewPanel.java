/*
 * Drives a panel over MemoryPreviewActivity with up to three related-story slots, each showing a
 * cover, name and time, plus back and replay buttons. bindView must run first, since it looks up
 * the views every other method uses and inflates the portrait or landscape slot layout. Replay
 * hides the panel, calls the activity's restartFromBeginning and loads related stories through
 * LoadStoriesTask, which returns them to bindStories. Tapping a slot hides the panel and switches
 * the activity to that story. On rotation, updateLayout re-inflates the layout and rebinds the
 * cached list.
 */
package app.format;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.activity.MemoryPreviewActivity;
import com.prisario.gallery.module.story.entity.Story;

import util.DensityUtils;
import app.util.DisplayUtils;
import executor.BackgroundExecutor;
import app.widget.RoundCornerHelper;

import java.util.List;

import loader.ImageLoader;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

public class MemoryPreviewPanel implements View.OnClickListener {
    /**
     * The four id arrays are parallel: index i in each names a view of story slot i, so all must
     * keep three entries in the same order.
     */
    private final int[] bucketIds = {ResourceIds.storyImage1, ResourceIds.storyImage2, ResourceIds.storyImage3};
    private final MemoryPreviewActivity activity;
    private ViewGroup container;
    private final Runnable loadStoriesTask = new LoadStoriesTask(this);
    private final int[] nameIds = {ResourceIds.storyName1, ResourceIds.storyName2, ResourceIds.storyName3};
    private final int[] storyIds = {ResourceIds.storyLayout1, ResourceIds.storyLayout2, ResourceIds.storyLayout3};
    private View storiesView;
    private List stories;
    private final int[] timeIds = {ResourceIds.storyTime1, ResourceIds.storyTime2, ResourceIds.storyTime3};

    /**
     * 20 dp in pixels, used both as the corner value and as the size requested for each cover.
     */
    private final int thumbSize;

    private View bottomBar;

    public MemoryPreviewPanel(MemoryPreviewActivity activity) {
        this.activity = activity;
        thumbSize = DensityUtils.dp2px(activity, 20.0F);
    }

    static MemoryPreviewActivity getActivity(MemoryPreviewPanel panel) {
        return panel.activity;
    }

    public int getVisibility() {
        return storiesView.getVisibility();
    }

    public void inflateLayout(boolean landscape) {
        // Replaces whatever the container held, so the slot views bindStories finds belong to the
        // current orientation's layout.
        View layout = activity.getLayoutInflater().inflate(landscape ? ResourceIdsGroupOne.layoutStoriesLandscape : ResourceIdsGroupOne.layoutStoriesPortrait, null);
        container.removeAllViews();
        container.addView(layout);
    }

    public void bindView(View parent) {
        storiesView = parent.findViewById(ResourceIds.memoryPanel);
        container = parent.findViewById(ResourceIds.storyContainer);
        inflateLayout(DisplayUtils.isLandscape(activity));
        parent.findViewById(ResourceIds.backButton).setOnClickListener(this);
        bottomBar = parent.findViewById(ResourceIds.replayButton);
        bottomBar.setOnClickListener(this);
        updateLayout(DisplayUtils.isLandscape(activity));
    }

    public void updateLayout(boolean landscape) {
        // Bottom margin for the replay button: 16 dp in landscape, 96 dp in portrait.
        int offset = landscape ? DensityUtils.dp2px(activity, 16.0F) : DensityUtils.dp2px(activity, 96.0F);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
        params.setMargins(0, 0, 0, offset);
        bottomBar.setLayoutParams(params);
        inflateLayout(landscape);
        // Rebinds the cached stories into the new layout; with none cached, the container is
        // hidden.
        bindStories(stories);
    }

    public void bindStories(List list) {
        // An empty or null list hides the container but keeps the previously cached stories.
        if (list == null || list.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }
        stories = list;
        container.setVisibility(View.VISIBLE);
        // Slots beyond the list are hidden and stories past the third are ignored; with two
        // stories, slots 0 and 1 are shown and slot 2 is gone.
        for (int i = 0; i < storyIds.length; i++) {
            if (i < list.size()) {
                storiesView.findViewById(storyIds[i]).setVisibility(View.VISIBLE);
                Story story = (Story) list.get(i);
                ImageView imageView = storiesView.findViewById(bucketIds[i]);
                RoundCornerHelper.setCorner(imageView, thumbSize);
                ImageLoader.loadStoryCover(activity, story, thumbSize, imageView);
                imageView.setOnClickListener(new StoryClickListener(story));
                ((TextView) storiesView.findViewById(nameIds[i])).setText(story.getBucketName());
                TextView textView = storiesView.findViewById(timeIds[i]);
                // An empty story time hides its label rather than showing empty text.
                if (TextUtils.isEmpty(story.getStoryTime())) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(story.getStoryTime());
                }
            } else {
                storiesView.findViewById(storyIds[i]).setVisibility(View.GONE);
            }
        }
    }

    public void setPanelVisibility(int visibility) {
        storiesView.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.backButton) {
            activity.onBackPressed();
        } else if (view.getId() == ResourceIds.replayButton) {
            storiesView.setVisibility(View.GONE);
            activity.restartFromBeginning();
            // The related stories are fetched off the main thread; LoadStoriesTask posts the
            // result back to bindStories.
            BackgroundExecutor.getInstance().execute(loadStoriesTask);
        }
    }

    class StoryClickListener implements View.OnClickListener {
        private final Story story;

        public StoryClickListener(Story story) {
            this.story = story;
        }

        @Override
        public void onClick(View view) {
            // 8 is View.GONE; the panel is hidden before the activity switches to the tapped
            // story.
            MemoryPreviewPanel.this.setPanelVisibility(8);
            MemoryPreviewPanel.getActivity(MemoryPreviewPanel.this).setStory(story);
        }
    }
}
