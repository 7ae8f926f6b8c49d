// Stand-in for the Amazon Mobile Associates API (com.amazon.device.associates), not served by any registry:
// thrown when the link service is asked for before AssociatesAPI.initialize.
package com.amazon.device.associates;

public class NotInitializedException extends Exception {
    public NotInitializedException() {
        super("AssociatesAPI is not initialized");
    }
}
