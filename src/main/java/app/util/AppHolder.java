package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the running Application so that code without a Context of its own can reach one, and
 * tracks its activities (created and not yet destroyed, oldest first) through lifecycle callbacks.
 */
public class AppHolder implements Application.ActivityLifecycleCallbacks {
    private static final AppHolder instance = new AppHolder();
    private Application application;
    private final List<Activity> activities = new ArrayList<>();
    private final List<MonitorObserver> observers = new ArrayList<>();
    private int startedCount;
    private boolean initialized;

    public static AppHolder getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    /** The most recently created activity still alive, or null. */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** The live activities, oldest first (a copy). */
    public List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    /** Whether a screen of the app is started (the app is in the foreground). */
    public boolean isForeground() {
        return startedCount > 0;
    }

    public int getActivityCount() {
        return activities.size();
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /** Finishes every activity and ends the process. */
    public void exit() {
        finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /** observer hears each change of the activity counts. */
    public void addObserver(MonitorObserver observer) {
        observers.add(observer);
    }

    private void notifyObservers(Activity activity) {
        MonitorEvent event = new MonitorEvent(activity, activities.size(), startedCount);
        for (MonitorObserver observer : new ArrayList<>(observers)) {
            observer.onEvent(event);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
        notifyObservers(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        notifyObservers(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        notifyObservers(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        notifyObservers(activity);
    }

    public interface MonitorObserver {
        void onEvent(MonitorEvent event);
    }

    /** Counts after a change: activities alive (primary) and activities started (secondary). */
    public static class MonitorEvent {
        private final Context context;
        private final int primaryCount;
        private final int secondaryCount;

        MonitorEvent(Context context, int primaryCount, int secondaryCount) {
            this.context = context;
            this.primaryCount = primaryCount;
            this.secondaryCount = secondaryCount;
        }

        public Context getContext() {
            return context;
        }

        public int getPrimaryCount() {
            return primaryCount;
        }

        public int getSecondaryCount() {
            return secondaryCount;
        }
    }
}
