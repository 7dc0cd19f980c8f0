// Stand-in for android.arch.lifecycle 1.1.1 (not served by any registry here).
package android.arch.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
