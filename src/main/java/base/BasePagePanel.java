package base;

import androidx.appcompat.app.AppCompatActivity;

import panel.BasePanel2;

/** A page of an editor's tabbed menu: a panel that is told when back reaches it. */
public abstract class BasePagePanel extends BasePanel2 {
    protected final AppCompatActivity hostActivity;

    public BasePagePanel(AppCompatActivity activity) {
        super(activity);
        this.hostActivity = activity;
    }

    /** True when the page consumed back. */
    public boolean onBackPressed() {
        return onBackPressedInPanel();
    }
}
