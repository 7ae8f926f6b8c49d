/*
 * Declares an empty public class with no fields or methods.
 */
package com.minevex.libads;

public class VungleAdListener {
}
