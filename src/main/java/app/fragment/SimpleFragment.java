/*
 * MvpFragment whose presenter is a DefaultPresenter, created once for this fragment when the
 * instance is constructed.
 */
package app.fragment;

import mvp.DefaultPresenter;
import mvp.FragmentPresenter;

public final class SimpleFragment extends MvpFragment {
    private final FragmentPresenter presenter = new DefaultPresenter(this);

    @Override
    public FragmentPresenter presenter() {
        return this.presenter;
    }
}
