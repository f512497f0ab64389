package base;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.base.activity.BActivity;

import app.dialog2.ExportOptionCallback;
import app.dialog2.ExportOptionDialog;
import app.event.MainThreadEventBus;

/**
 * Base of the editor's and the shop's fragments. The view is the getLayoutId layout, handed to
 * initView. useEventBus registers the fragment on the app's event bus while its view exists.
 * loadData runs loadInBackground off the main thread and hands the result to onDataLoaded on the
 * main thread while the fragment is still added.
 */
public abstract class BaseFragment extends Fragment {
    protected BActivity activity;
    /** Set once the fragment is on its way out, so back no longer asks to discard edits. */
    protected boolean isClosing;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BActivity) context;
    }

    protected abstract int getLayoutId();

    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    protected boolean useEventBus() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView, inflater, savedInstanceState);
        if (useEventBus() && !MainThreadEventBus.getInstance().isRegistered(this)) {
            MainThreadEventBus.getInstance().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (useEventBus()) {
            MainThreadEventBus.getInstance().unregister(this);
        }
        super.onDestroyView();
    }

    protected void loadData() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Object result = loadInBackground(null);
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (isAdded()) {
                        onDataLoaded(null, result);
                    }
                });
            }
        });
    }

    protected Object loadInBackground(Object param) {
        return null;
    }

    protected void onDataLoaded(Object param, Object result) {
    }

    /** Back reached this fragment; true when it consumed it. */
    public boolean onBackPressed() {
        return false;
    }

    /** Takes this fragment off its host: pops the back stack, or removes it when nothing is stacked. */
    public void close() {
        FragmentManager manager = getParentFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /** The fragment's own view, root of its layout. */
    public View getRootLayout() {
        return getView();
    }

    /** Asks whether to drop the edits made here; the callback's primary action confirms. */
    protected void showDiscardDialog(ExportOptionCallback callback) {
        ExportOptionDialog dialog = ExportOptionDialog.newInstance();
        dialog.setListener(callback);
        dialog.show(getParentFragmentManager(), ExportOptionDialog.class.getSimpleName());
    }
}
