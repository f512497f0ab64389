/*
 * Shows an overlay held in a ViewStub, inflating it on the first show and only toggling its
 * visibility after that. The inflate callback keeps the inflated view, makes it swallow all
 * touches, and wires its close button to hide.
 */
package collage.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ScrollView;

import com.prisario.photoeditor.activity.CollageActivity;

import app.ids.ResourceIds;

public class CollageStubPanel implements ViewStub.OnInflateListener {
    private CollageActivity activity;
    private View inflatedView;
    private ScrollView scrollView;
    private ViewStub viewStub;

    public CollageStubPanel(CollageActivity collageActivity) {
        this.activity = collageActivity;
        this.viewStub = (ViewStub) collageActivity.findViewById(ResourceIds.overlayViewStub);
        this.viewStub.setOnInflateListener(this);
    }

    public void hide() {
        View view = this.inflatedView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        View view = this.inflatedView;
        // isShown is also false while any ancestor is hidden, not just when this view is.
        return view != null && view.isShown();
    }

    public void show() {
        if (this.inflatedView == null) {
            // The first call only inflates. onInflate then sets inflatedView and scrollView, and a
            // fresh view needs no scroll reset.
            this.viewStub.inflate();
            return;
        }
        // Once inflated, the stub passes the visibility on to the inflated view. Scrolling back to
        // the top makes each later show start at the beginning.
        this.viewStub.setVisibility(View.VISIBLE);
        this.scrollView.scrollTo(0, 0);
    }

    @Override
    public void onInflate(ViewStub viewStub2, View view) {
        this.inflatedView = view;
        // consume touches so they don't reach the views underneath
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        this.scrollView = (ScrollView) view.findViewById(ResourceIds.overlayScrollView);
        view.findViewById(ResourceIds.overlayCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CollageStubPanel.this.hide();
            }
        });
    }
}
