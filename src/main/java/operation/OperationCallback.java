package operation;

import menu.BaseMenuPanel;

/** Told when a panel of an editor screen opens and closes. */
public interface OperationCallback {
    void onOperationStart(BaseMenuPanel menuPanel);

    void onOperationEnd(BaseMenuPanel menuPanel);
}
