/*
 * Declares an empty class with no fields or methods.
 */
package com.minevex.libads;

public class FlurryAdListener {
}
