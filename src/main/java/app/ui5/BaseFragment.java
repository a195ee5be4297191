/*
 * Base fragment giving subclasses a refresh hook that does nothing unless overridden.
 */
package app.ui5;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    
    public void refresh() {
        
    }
}
