/*
 * Lets the user pick a poster template by category and combines the editor's current bitmap with
 * that template's frame image in a PosterView. Template data arrives through loadInBackground and
 * onDataLoaded, and a TemplateUpdateEvent reloads it; onDataLoaded feeds it to both the category
 * strip and the pager. The strip and the pager stay in step through the shared selectedIndex. The
 * poster view is resized whenever the edit frame changes, fitted to the frame image's aspect ratio
 * once a template is applied and to the source bitmap's otherwise. Save renders the poster on a
 * background thread at the configured output width and hands the result to the activity.
 */
package app.crop.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.view.EditFrameLayout;
import com.prisario.photoeditor.view.VerticalDrawerLayout;
import com.prisario.photoeditor.view.template.PosterView;
import com.lfj.common.view.recycler.CenterLayoutManager;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import base.BaseFragment;
import org.greenrobot.eventbus.Subscribe;
import decoration.GridSpaceDecoration;
import util.DensityUtils;
import download.DownloadManager;
import app.event.TemplateUpdateEvent;
import executor.BackgroundExecutor;
import helper.AppSettings;
import helper.NameFormatter;
import store.FrameStore;
import template.TemplatePageView;
import template.TemplatePagerAdapter;

import java.io.File;
import java.util.List;

public class PosterEditFragment extends BaseFragment implements View.OnClickListener {

  /**
   * Category position shared by the strip and the pager. Each path updates it only when it
   * differs, so a change made by one side does not redo the notify and scroll when the other
   * side's callback fires.
   */
  private int selectedIndex;
  private RecyclerView typeList;
  private ViewPager posterPager;
  private TypeAdapter typeAdapter;
  private PhotoEditorActivity activity;
  private TemplatePagerAdapter posterAdapter;
  private TemplateBean templateBean;
  private VerticalDrawerLayout drawerLayout;
  private CenterLayoutManager layoutManager;
  private EditFrameLayout frameLayout;
  private PosterView posterView;
  private Bitmap sourceBitmap;
  /**
   * Stays null until applyTemplate runs. While it is null, layoutPoster fits the source bitmap
   * alone and Save just closes.
   */
  private TemplateBean.Template selectedTemplate;

  @Override
  protected int getLayoutId() {
    return ResourceIdsGroupOne.fragment_poster_edit;
  }

  @Override
  protected boolean useEventBus() {
    return true;
  }

  @Override
  protected Object loadInBackground(Object args) {
    // onDataLoaded casts its data to TemplateBean, so this must return a TemplateBean or null.
    return FrameStore.loadTemplates();
  }

  @Override
  protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    // Returning true consumes every touch on the root, so touches never reach views lying beneath
    // this fragment.
    rootView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    // The bitmap is read once here; the layout and the saved output both use this same instance.
    sourceBitmap = activity.getCurrentBitmap();
    drawerLayout = rootView.findViewById(ResourceIds.drawer_layout);
    frameLayout = rootView.findViewById(ResourceIds.content_layout);
    posterView = rootView.findViewById(ResourceIds.poster_view);
    rootView.findViewById(ResourceIds.btn_close).setOnClickListener(this);
    rootView.findViewById(ResourceIds.btn_save).setOnClickListener(this);
    // Runs once now and again on each frame size change, so the poster is refitted whenever the
    // available area changes.
    layoutPoster();
    frameLayout.setOnEditFrameChangedListener(new EditFrameLayout.OnEditFrameChangedListener() {
      @Override
      public void onFrameChanged(int frameWidth, int frameHeight) {
        layoutPoster();
      }
    });
    typeList = rootView.findViewById(ResourceIds.type_recycler_view);
    int spacing = DensityUtils.dp2px(activity, 8f);
    typeList.addItemDecoration(new GridSpaceDecoration(spacing, true, false, spacing, spacing));
    layoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
    typeList.setLayoutManager(layoutManager);
    typeAdapter = new TypeAdapter(activity);
    typeList.setAdapter(typeAdapter);
    posterPager = rootView.findViewById(ResourceIds.view_pager);
    posterPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        if (selectedIndex != position) {
          selectedIndex = position;
          typeAdapter.notifyTypeChanged();
          layoutManager.smoothScrollToPosition(typeList, new RecyclerView.State(), position);
        }
        // getPage can return null for a page that has not been created yet, and in that case the
        // activation is skipped.
        TemplatePageView templatePageView = (TemplatePageView) posterAdapter.getPage(position);
        if (templatePageView != null) {
          templatePageView.onSelected();
          drawerLayout.setRecyclerView((RecyclerView) templatePageView.getContentView());
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    posterAdapter = new TemplatePagerAdapter(activity, this);
    posterPager.setAdapter(posterAdapter);
    // templateBean may still be null here; onDataLoaded pushes the loaded bean to the adapter
    // again.
    posterAdapter.setTemplateBean(templateBean);
    posterPager.setCurrentItem(0, false);
    loadData();
    FrameStore.checkUpdate();
  }

  private void layoutPoster() {
    // Posting waits until layout has run, so frameLayout has real width and height values instead
    // of 0.
    posterView.post(new Runnable() {
      @Override
      public void run() {
        posterView.setVisibility(View.VISIBLE);
        // Once a template is chosen, refitting uses the template's frame image rather than the
        // source bitmap.
        if (selectedTemplate != null) {
          applyTemplate(selectedTemplate);
          return;
        }
        // Without a template the poster keeps the source bitmap's aspect ratio
        float frameAspectRatio = (float) frameLayout.getWidth() / frameLayout.getHeight();
        float imageAspectRatio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) posterView.getLayoutParams();
        // The wider ratio decides which side is filled. For example, a 1080×1620 frame (0.667) and
        // a 4000×3000 image (1.333) take the else branch: width 1080, height 1080 / 1.333 = 810.
        if (frameAspectRatio > imageAspectRatio) {
          params.height = frameLayout.getHeight();
          params.width = (int) (frameLayout.getHeight() * imageAspectRatio);
        } else {
          params.width = frameLayout.getWidth();
          params.height = (int) (frameLayout.getWidth() / imageAspectRatio);
        }
        posterView.setLayoutParams(params);
        posterView.setBitmaps(sourceBitmap, null);
      }
    });
  }

  @Override
  public void onDestroyView() {
    DownloadManager.cancelAll();
    super.onDestroyView();
  }

  /**
   * Only delivered because useEventBus returns true; it reloads templates so the strip and pager
   * show new data.
   */
  @Subscribe
  public void onTemplateUpdate(TemplateUpdateEvent event) {
    loadData();
  }

  @Override
  protected void onDataLoaded(Object args, Object data) {
    // Null data keeps the previous bean and leaves both adapters as they were.
    if (data == null) {
      return;
    }
    templateBean = (TemplateBean) data;
    typeAdapter.notifyDataSetChanged();
    posterAdapter.setTemplateBean(templateBean);
  }

  public TemplateBean.Template getSelectedTemplate() {
    return selectedTemplate;
  }

  /**
   * Decodes the file named "frame" from the template's unzip directory and fits posterView to that
   * image's ratio. For example, a 900×1600 frame (0.5625) in a 1080×1500 canvas (0.72) gives
   * height 1500 and width (int) (1500 × 0.5625) = 843.
   */
  public void applyTemplate(TemplateBean.Template template) {
    selectedTemplate = template;
    String framePath = template.getUnzipPath() + File.separator + "frame";
    Bitmap frameBitmap = BitmapFactory.decodeFile(framePath);
    float canvasRatio = (float) frameLayout.getWidth() / frameLayout.getHeight();
    float frameRatio = (float) frameBitmap.getWidth() / frameBitmap.getHeight();
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) posterView.getLayoutParams();
    if (canvasRatio > frameRatio) {
      params.height = frameLayout.getHeight();
      params.width = (int) (frameLayout.getHeight() * frameRatio);
    } else {
      params.width = frameLayout.getWidth();
      params.height = (int) (frameLayout.getWidth() / frameRatio);
    }
    posterView.setLayoutParams(params);
    posterView.setBitmaps(sourceBitmap, frameBitmap);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    activity = (PhotoEditorActivity) context;
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    if (viewId == ResourceIds.btn_close) {
      close();
    } else if (viewId == ResourceIds.btn_save) {
      // With no template there is nothing to composite, so Save behaves like Close.
      if (selectedTemplate == null) {
        close();
        return;
      }
      activity.showLoading(true);
      BackgroundExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          // The output keeps the poster's on-screen proportions. For example, an output width of
          // 2000 with a 1000×1500 view gives scale 2.0 and height 3000.
          int outputWidth = AppSettings.getInstance().getOutputWidth();
          float scale = (float) outputWidth / posterView.getWidth();
          int outputHeight = (int) (posterView.getHeight() * scale);
          final Bitmap result = posterView.createBitmap(scale, outputWidth, outputHeight);
          // The bitmap is built off the UI thread; loading, updating and closing are then switched
          // back to the UI thread.
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              activity.showLoading(false);
              activity.updateBitmap(result);
              close();
            }
          });
        }
      });
    }
  }

  /**
   * One item per template type, read from the fragment's templateBean; it shows no items until
   * data is loaded.
   */
  private class TypeAdapter extends RecyclerView.Adapter {

    private Context context;

    public TypeAdapter(Context context) {
      this.context = context;
    }

    private void notifyTypeChanged() {
      // The "select" payload makes bindItemWithPayloads refresh only the selected state and leave
      // the text as it is.
      notifyItemRangeChanged(0, getItemCount(), "select");
    }

    @Override
    public int getItemCount() {
      if (templateBean == null) {
        return 0;
      }
      return templateBean.getTypes().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItem((TypeViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
        List payloads) {
      bindItemWithPayloads((TypeViewHolder) holder, position, payloads);
    }

    public void bindItem(TypeViewHolder holder, int position) {
      holder.setTypeText(position);
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new TypeViewHolder(
        LayoutInflater.from(context).inflate(ResourceIdsGroupOne.item_template_type, parent, false));
    }

    public void bindItemWithPayloads(TypeViewHolder holder, int position, List payloads) {
      if (payloads.isEmpty()) {
        // RecyclerView.Adapter's default payload bind calls the two-argument onBindViewHolder,
        // which ends in bindItem and a full text rebind.
        super.onBindViewHolder(holder, position, payloads);
      } else {
        holder.setSelectedState(position);
      }
    }
  }

  private class TypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView nameView;

    public TypeViewHolder(View itemView) {
      super(itemView);
      nameView = itemView.findViewById(ResourceIds.type_name);
      itemView.setOnClickListener(this);
    }

    private void setTypeText(int position) {
      String typeName = templateBean.getTypes().get(position).getType();
      nameView.setText(NameFormatter.format(activity, typeName));
      setSelectedState(position);
    }

    @Override
    public void onClick(View v) {
      int position = getAdapterPosition();
      if (selectedIndex != position) {
        selectedIndex = position;
        // Switching pages without animation fires onPageSelected, which finds the index already
        // updated and only activates the page.
        posterPager.setCurrentItem(selectedIndex, false);
        typeAdapter.notifyTypeChanged();
        layoutManager.smoothScrollToPosition(typeList, new RecyclerView.State(), position);
      }
    }

    public void setSelectedState(int position) {
      // An item is marked selected only when its position equals selectedIndex; this is run for
      // every item after each change.
      nameView.setSelected(selectedIndex == position);
    }
  }
}
