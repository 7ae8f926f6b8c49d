// Stand-in for the Amazon Mobile Associates API (com.amazon.device.associates), not served by any registry:
// a request to open the retail search page for a search term.
package com.amazon.device.associates;

public class OpenSearchPageRequest {
    private final String searchTerm;

    public OpenSearchPageRequest(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    String getSearchTerm() {
        return searchTerm;
    }
}
