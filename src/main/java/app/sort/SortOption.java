/*
 * Holds an immutable pair of a menu label resource and an ORDER BY clause, copying each into all
 * of its alias fields in the constructor so every alias in a group always matches.
 */
package app.sort;

/**
 * One sort choice: the string resource of its menu label and the ORDER BY clause it applies,
 * which is also the value stored in the sort preference.
 * Callers read the two values under several names; the names in each group hold the same value.
 */
public final class SortOption {
	/** Label string resource (also title, label, name, a). */
	public final int titleRes;
	public final int title;
	public final int label;
	public final int name;
	public final int a;
	/** ORDER BY clause (also value, key, orderBy, b). */
	public final String sortOrder;
	public final String value;
	public final String key;
	public final String orderBy;
	public final String b;

	public SortOption(int titleRes, String sortOrder) {
		this.titleRes = titleRes;
		this.title = titleRes;
		this.label = titleRes;
		this.name = titleRes;
		this.a = titleRes;
		// The clause is stored as given; a null clause makes all five string aliases null.
		this.sortOrder = sortOrder;
		this.value = sortOrder;
		this.key = sortOrder;
		this.orderBy = sortOrder;
		this.b = sortOrder;
	}
}
