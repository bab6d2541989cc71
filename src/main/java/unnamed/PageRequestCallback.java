/*
 * Receives a page request's outcome, with a response on success and failure.
 */
package unnamed;

public interface PageRequestCallback {
    void onSuccess(PageRequest request, PageResponse response);

    void onFailure(PageRequest request, PageResponse response);
}
