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

import app.event.MainThreadEventBus;

/**
 * Base of the editor's and the shop's fragments. The view is the getLayoutId layout, handed to
 * initView. useEventBus registers the fragment on the app's event bus while its view exists.
 * loadData runs loadInBackground off the main thread and hands the result to onDataLoaded on the
 * main thread while the fragment is still added.
 */
public abstract class BaseFragment extends Fragment {
    protected BActivity activity;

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
}
