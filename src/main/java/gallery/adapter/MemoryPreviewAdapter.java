/*
 * Shows a list of ImageEntity pages in a pager. Each page gets a newly inflated image view that is
 * never reused, and a tap on an image toggles the controls of the hosting preview screen.
 * setImages replaces the whole list and tells the pager to rebuild its pages.
 */
package gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import loader.ImageLoader;

import com.prisario.gallery.activity.MemoryPreviewActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

public class MemoryPreviewAdapter extends RecyclePagerAdapter {
    private final BaseActivity activity;

    public MemoryPreviewAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Raw list whose entries are cast to ImageEntity when a page binds.
     */
    private final List images = new ArrayList();


    @Override
    public int getItemCount() {
        return this.images.size();
    }

    /**
     * Returning false means pages are never recycled, so each bind works on a newly created view.
     */
    @Override
    public boolean isHolderReusable(PageHolder pageHolder) {
        return false;
    }

    @Override
    public void onBindHolder(PageHolder pageHolder) {
        PreviewHolder holder = (PreviewHolder) pageHolder;
        ImageEntity imageEntity = (ImageEntity) this.images.get(holder.getPosition());
        // No image load starts once the activity has been destroyed, for example when a page binds
        // during teardown.
        if (!this.activity.isDestroyed()) {
            ImageLoader.display(this.activity, imageEntity, holder.imageView);
        }
    }

    @Override
    public PageHolder onCreateHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with a null root, so the pager base class is left to attach the view itself.
        return new PreviewHolder(LayoutInflater.from(this.activity).inflate(ResourceIdsGroupOne.memoryPreviewItem, null));
    }

    public void setImages(List images) {
        this.images.clear();
        this.images.addAll(images);
        notifyItemsChanged();
    }

    private class PreviewHolder extends PageHolder implements View.OnClickListener {
        ImageView imageView;

        PreviewHolder(View view) {
            super(view);
            imageView = view.findViewById(ResourceIds.previewImage);
            imageView.setOnClickListener(this);
        }

        /**
         * The tap only does something when the host activity is a MemoryPreviewActivity; otherwise
         * it is ignored.
         */
        @Override
        public void onClick(View view) {
            BaseActivity baseActivity = activity;
            if (baseActivity instanceof MemoryPreviewActivity) {
                ((MemoryPreviewActivity) baseActivity).toggleControls();
            }
        }
    }

}
