/*
 * Base type for ad click-through actions. Each subclass keeps the raw action URL and runs it
 * through perform against an AdModel. Subclasses that carry key-value data call parseProperties
 * from their constructors to read the braced list that follows the scheme.
 */
package com.braneria.sdk.core.cta;

import com.braneria.sdk.core.AdModel;

public abstract class AbstractClickToAction {
    
    protected final String url;
    
    public AbstractClickToAction(String url) throws ParseActionException {
        this.url = url;
    }
    
    public String getUrl() {
        return url;
    }
    
    /**
     * Only a URL of the form scheme:{...} that ends in a closing brace yields entries; any other
     * URL gives an empty map. The text between the first { and the first } is split on | into
     * pairs. Any exception, such as one from a null url, is rethrown as ParseActionException.
     */
    protected PropertiesMap parseProperties(final String url) throws ParseActionException {
        try {
            final PropertiesMap properties = new PropertiesMap();
            if (url.matches(".*:\\{.*\\}")) {
                final String readMap = url.substring(url.indexOf("{") + 1, url.indexOf("}"));
                final String[] array = readMap.split("\\|");
                for (String pair : array) {
                    pair = pair.trim();
                    final String[] propKeyValue = pair.split(":");
                    final String key = propKeyValue[0];
                    // Each pair is split on every colon, so a value that holds colons is joined
                    // back together: url:a:b:c splits into url, a, b and c, and becomes key url
                    // with value a:b:c. A pair with no colon has length 1 and is skipped.
                    if (propKeyValue.length > 2) {
                        String newValue = "";
                        for (int i = 1; i < propKeyValue.length - 1; i++) {
                            newValue += propKeyValue[i] + ":";
                        }
                        newValue += propKeyValue[propKeyValue.length - 1];
                        propKeyValue[1] = newValue;
                    }
                    if (propKeyValue.length >= 2) {
                        properties.put(key, propKeyValue[1].trim());
                    }
                }
            }
            return properties;
        }
        catch (Exception e) {
            throw new ParseActionException(url);
        }
    }
    
    public abstract void perform(AdModel ad);
    
}
