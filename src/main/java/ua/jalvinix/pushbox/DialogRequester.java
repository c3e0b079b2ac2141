/*
 * Lets code that holds no activity reference ask for a dialog by its id.
 */
package ua.jalvinix.pushbox;

/** Shows the activity's dialog with the given id. */
interface DialogRequester {
	void requestDialog(int id);
}
