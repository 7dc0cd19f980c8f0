// Stand-in for android.arch.lifecycle 1.1.1 (not served by any registry here): gives the store's
// view model of a class, made by the factory the first time.
package android.arch.lifecycle;

public class ViewModelProvider {

    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final ViewModelStore store;
    private final Factory factory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        this.store = store;
        this.factory = factory;
    }

    public <T extends ViewModel> T get(Class<T> modelClass) {
        String key = modelClass.getName();
        ViewModel viewModel = store.viewModels.get(key);
        if (!modelClass.isInstance(viewModel)) {
            viewModel = factory.create(modelClass);
            // Unlike the library, a replaced view model gets no onCleared call.
            store.viewModels.put(key, viewModel);
        }
        return modelClass.cast(viewModel);
    }
}
