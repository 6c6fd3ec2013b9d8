package br.com.welvovan.app.utils.interfaces;

/**
 * Implement this in a fragment to handle back presses in it.
 */
public interface IBackButtonListener {

	/**
	 * Called when a back press reaches the fragment that implements this interface.
	 */
	void OnBackPressed();

}
