/*
 * Callback interface that receives a changed band's number through onBandChanged.
 */
package app.callbacks;

public interface BandListener {

	public void onBandChanged(int bandNum);
}
