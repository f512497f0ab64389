/*
 * Watches a combined count taken from AppHolder monitor events. When that count rises from zero,
 * it asks the gift data source to check for updates and registers a receiver for package add and
 * remove broadcasts. When the count falls back to zero, the receiver is unregistered. Each
 * received broadcast becomes an install-state change on the data source. One shared instance keeps
 * the last count, the receiver and the application context between events.
 */
package app.appwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import debug.DebugConfig;
import app.util.AppHolder;
import lifecycle.ReceiverRegistry;
import app.appwall.AppWallManager;

public class PackageInstallMonitor implements AppHolder.MonitorObserver {
  public static final PackageInstallMonitor instance = new PackageInstallMonitor();

  /**
   * Last seen sum. It starts at 0, so the first event with a positive count takes the register
   * path.
   */
  private int installedCount;
  private PackageReceiver receiver;
  private Context context;
  /**
   * Causes the first registration to skip checkInstallState; each later rise from zero runs it.
   */
  private boolean firstCheck = true;

  private PackageInstallMonitor() {
  }

  @Override
  public void onEvent(AppHolder.MonitorEvent event) {
    int installedCount = event.getPrimaryCount() + event.getSecondaryCount();
    if (this.installedCount != installedCount) {
      if (this.installedCount == 0 && installedCount > 0) {
        if (DebugConfig.isDebug()) Log.e("AppInstalledListener", "checkUpdate");
        GiftDataSource appWallDataManager = AppWallManager.getInstance().getDataSource();
        appWallDataManager.checkUpdate();
        // 注册App安装状态监听
        if (receiver == null)
          receiver = new PackageReceiver();
        if (context == null)
          context = event.getContext().getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        ReceiverRegistry.registerReceiver(context, receiver, filter, true);
        if (firstCheck)
          firstCheck = false;
        else
          appWallDataManager.checkInstallState();

        if (DebugConfig.isDebug()) Log.e("AppInstalledListener", "registerReceiver");
      } else if (this.installedCount > 0 && installedCount == 0) {
        if (receiver != null && context != null) {
          // 停止监听
          context.unregisterReceiver(receiver);
          if (DebugConfig.isDebug()) Log.e("AppInstalledListener", "unregisterReceiver");
        }
      }
      this.installedCount = installedCount;
    }
  }

  private static class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) {
        return;
      }
      String s = intent.getDataString();
      if (s == null) {
        return;
      }
      // Broadcast data has the form package:name, and the 8-character prefix is stripped, so
      // package:a.b gives a.b.
      String packageName = s.startsWith("package:") ? s.substring(8) : s;
      // Any action other than PACKAGE_ADDED, which here can only be PACKAGE_REMOVED, counts as
      // uninstalled.
      boolean installed = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
      AppWallManager.getInstance().getDataSource().onGiftInstallStateChanged(packageName, installed);
    }
  }
}
