/*
 * Shows a message dialog fragment with confirm and cancel buttons, whose confirm listener is kept
 * in an ActionViewModel scoped to the host activity rather than in the fragment. show puts the
 * listener there and returns a new fragment. onCreateContentView then fetches the same ViewModel
 * from the same activity store and wires confirm to that listener. show must therefore run before
 * the view is built for confirm to call anything.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.prisario.base.activity.BActivity;

import com.prisario.base.activity.BaseDialogFragment;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

public class ActionDialog extends BaseDialogFragment {

    /**
     * Only stores the listener and builds the fragment; it does not call any show method, so the
     * caller still has to display the returned dialog.
     */
    public static ActionDialog show(BActivity activity, View.OnClickListener listener) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider provider = new ViewModelProvider(activity.getViewModelStore(), factory);
        ActionViewModel viewModel = provider.get(ActionViewModel.class);
        viewModel.setListener(listener);
        return new ActionDialog();
    }

    @Override
    public int getBackgroundColor() {
        return Color.parseColor("#1D1F24");
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider provider = new ViewModelProvider(activity.getViewModelStore(), factory);
        ActionViewModel viewModel = provider.get(ActionViewModel.class);
        View inflate = inflater.inflate(ResourceIdsGroupOne.dialogAction, null);
        ((TextView) inflate.findViewById(ResourceIds.actionMessage)).setText(activity.getString(StringRes.actionMessage));
        // Runs the stored listener when one is set, then always dismisses, so a null listener
        // makes confirm behave like cancel.
        inflate.findViewById(ResourceIds.actionConfirm).setOnClickListener(v -> {
            if (null != viewModel.getListener()) {
                viewModel.getListener().onClick(v);
            }
            dismiss();
        });
        inflate.findViewById(ResourceIds.actionCancel).setOnClickListener(v -> {
            dismiss();
        });
        return inflate;
    }

    /**
     * Lives in the activity's ViewModelStore, so the listener outlives a recreated fragment for as
     * long as that store does.
     */
    public static class ActionViewModel extends ViewModel {
        private View.OnClickListener listener;

        public View.OnClickListener getListener() {
            return listener;
        }

        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }
    }
}
