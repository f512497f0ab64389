/*
 * MvpFragment backed by a SimplePresenter that is made for this fragment when the instance is
 * created.
 */
package app.fragment;

import mvp.FragmentPresenter;
import mvp.SimplePresenter;

public final class WrappedFragment extends MvpFragment {
    private final FragmentPresenter presenter = new SimplePresenter(this);

    @Override
    public FragmentPresenter presenter() {
        return this.presenter;
    }
}
