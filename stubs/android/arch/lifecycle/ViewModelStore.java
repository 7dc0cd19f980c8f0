// Stand-in for android.arch.lifecycle 1.1.1 (not served by any registry here): the view models
// of one owner, by key.
package android.arch.lifecycle;

import java.util.HashMap;

public class ViewModelStore {

    final HashMap<String, ViewModel> viewModels = new HashMap<>();

    public final void clear() {
        for (ViewModel viewModel : viewModels.values()) {
            viewModel.onCleared();
        }
        viewModels.clear();
    }
}
