/*
 * Long-click listener returning false, so long presses on list items are never consumed.
 */
package app.ui5;

import android.view.View;
import android.widget.AdapterView;

public final class IgnoreLongClickListener implements AdapterView.OnItemLongClickListener {

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

}
