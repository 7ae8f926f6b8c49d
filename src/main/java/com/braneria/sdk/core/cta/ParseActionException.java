/*
 * Checked exception raised when an action URL cannot be parsed; its message carries the URL.
 */
package com.braneria.sdk.core.cta;

@SuppressWarnings("serial")
public class ParseActionException extends Exception {
    
    public ParseActionException(String url) {
        super("We don't know how to parse this url:" + url);
    }
    
}
