/*
 * Callback that receives the current number of selected items whenever it changes.
 */
package adapter;

public interface CountListener {
    void onCountChanged(int count);
}
