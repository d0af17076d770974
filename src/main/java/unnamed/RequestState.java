/*
 * Phases that InitConfigHandle's shared state moves through per config request.
 */
package unnamed;

public enum RequestState {
    PENDING,
    RUNNING,
    FINISHED;
}
