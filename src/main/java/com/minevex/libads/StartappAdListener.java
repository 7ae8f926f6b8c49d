/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.minevex.libads;

public class StartappAdListener {

}
