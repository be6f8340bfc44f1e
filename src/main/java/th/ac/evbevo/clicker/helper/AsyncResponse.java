/*
 * Callback interface with one no-argument method that signals a finished task.
 */
package th.ac.evbevo.clicker.helper;

public interface AsyncResponse {
    void processFinish();
}
