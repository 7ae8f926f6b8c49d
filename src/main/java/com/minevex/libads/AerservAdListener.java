/*
 * Empty class with no members or behaviour.
 */
package com.minevex.libads;

public class AerservAdListener {}
