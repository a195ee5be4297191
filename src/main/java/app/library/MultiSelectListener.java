/*
 * Callback for selection changes, select-all and the end of multi-select.
 */
package app.library;

public interface MultiSelectListener {
	public void onSelectionChanged();
	public void onSelectionEnd();
	public void onMultiSelectAll();
}
