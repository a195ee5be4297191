/*
 * Immutable preset made of a title and a short id that always reports itself as not custom.
 * Equality and hashing both use the id and the title, and a null title is allowed.
 */
package app.callbacks;

public final class BuiltInPreset implements Preset {
	
	public final String title;
	public final short presetId;
	
	public BuiltInPreset(String title, short presetId) {
		this.title = title;
		this.presetId = presetId;
	}
	
	@Override
	public final boolean isCustom() {
		return false;
	}
	
	@Override
	public final boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		BuiltInPreset preset = (BuiltInPreset) o;
		if (presetId != preset.presetId)
			return false;
		if (title != null) {
			if (!title.equals(preset.title))
				return false;
		} else if (preset.title != null)
			return false;
		return true;
	}

	@Override
	public final String getTitle() {
		return title;
	}

	@Override
	public final int hashCode() {
		int result = title != null ? title.hashCode() : 0;
		// Example: title "A" has hash 65, and an id of 2 gives 31 * 65 + 2 = 2017.
		result = 31 * result + (int) presetId;
		return result;
	}
}
