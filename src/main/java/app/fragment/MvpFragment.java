/*
 * Base fragment that hands host and lifecycle calls to the presenter each subclass supplies
 * through presenter(). Activity results, permission results, resume and destroy reach the
 * presenter after the Fragment superclass has handled them. Dispatched actions and the enabled
 * flag go straight to the presenter. attach casts its argument to a FragmentManager and passes it
 * to addToManager, and detach uses the fragment's own current manager.
 */
package app.fragment;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import host.FragmentHost;
import mvp.FragmentAction;

public abstract class MvpFragment extends Fragment implements FragmentHost {
    @Override
    public void attach(Object fragmentManager) {
        this.addToManager((FragmentManager) fragmentManager);
    }

    @Override
    public void detach() {
        // getFragmentManager is null when the fragment is not associated with a manager, and
        // detach then does nothing.
        FragmentManager fragmentManager = this.getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        fragmentManager.m().n(this).h();
    }

    @Override
    public void dispatch(FragmentAction fragmentAction) {
        this.presenter().handleAction(fragmentAction);
    }

    public void addToManager(FragmentManager fragmentManager) {
        // A null manager is ignored, which also covers attach(null).
        if (fragmentManager == null) {
            return;
        }
        fragmentManager.m().d(this, this.toString()).h();
    }

    @Override
    public void onActivityResult(int n, int n2, Intent intent) {
        super.onActivityResult(n, n2, intent);
        this.presenter().onActivityResult(n, n2, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.presenter().onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int n, String[] stringArray, int[] nArray) {
        super.onRequestPermissionsResult(n, stringArray, nArray);
        this.presenter().onRequestPermissionsResult(n, stringArray, nArray);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.presenter().onResume();
    }

    @Override
    public void setPresenterEnabled(boolean bl) {
        this.presenter().setEnabled(bl);
    }
}
