// Stand-in for the Amazon Mobile Associates API (com.amazon.device.associates), not served by any registry:
// initialization with the app key and the context, and access to the link service.
package com.amazon.device.associates;

import android.content.Context;

public class AssociatesAPI {
    private static LinkService linkService;

    public static void initialize(Config config) {
        linkService = new LinkService(config.context);
    }

    public static LinkService getLinkService() throws NotInitializedException {
        if (linkService == null) {
            throw new NotInitializedException();
        }
        return linkService;
    }

    public static class Config {
        final String appKey;
        final Context context;

        public Config(String appKey, Context context) {
            this.appKey = appKey;
            this.context = context;
        }
    }
}
