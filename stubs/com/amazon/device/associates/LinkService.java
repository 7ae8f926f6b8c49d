// Stand-in for the Amazon Mobile Associates API (com.amazon.device.associates), not served by any registry:
// opens retail pages; a search page opens as an ACTION_VIEW intent on the Amazon search URL.
package com.amazon.device.associates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LinkService {
    static final String SEARCH_URL = "https://www.amazon.com/s";

    private final Context context;

    LinkService(Context context) {
        this.context = context;
    }

    public void openRetailPage(OpenSearchPageRequest request) {
        Uri uri = Uri.parse(SEARCH_URL).buildUpon()
                .appendQueryParameter("k", request.getSearchTerm()).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
