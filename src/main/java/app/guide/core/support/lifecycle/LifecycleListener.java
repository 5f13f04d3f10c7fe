package app.guide.core.support.lifecycle;

/** Receives the lifecycle callbacks of the fragment the guide attaches to its host. */
public interface LifecycleListener {
    void onStart();

    void onStop();

    void onDestroyView();

    void onDestroy();
}
