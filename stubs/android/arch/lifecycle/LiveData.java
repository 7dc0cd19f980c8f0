// Stand-in for android.arch.lifecycle 1.1.1 (not served by any registry here): a value handed to
// its observers whose owners are started.
package android.arch.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {

    private final Map<Observer<? super T>, LifecycleOwner> observers = new LinkedHashMap<>();
    private T value;
    private boolean set;

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        observers.put(observer, owner);
        if (observers.size() == 1) {
            onActive();
        }
        if (set && isStarted(owner)) {
            observer.onChanged(value);
        }
    }

    public void removeObserver(Observer<? super T> observer) {
        if (observers.remove(observer) != null && observers.isEmpty()) {
            onInactive();
        }
    }

    /**
     * Unlike the library, there is no main-thread check, and an observer whose owner starts later
     * is not sent this value then.
     */
    protected void setValue(T value) {
        this.value = value;
        set = true;
        for (Map.Entry<Observer<? super T>, LifecycleOwner> entry : new ArrayList<>(observers.entrySet())) {
            if (isStarted(entry.getValue())) {
                entry.getKey().onChanged(value);
            }
        }
    }

    private static boolean isStarted(LifecycleOwner owner) {
        return owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }
}
