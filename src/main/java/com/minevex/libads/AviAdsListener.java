/*
 * Declares an empty listener interface with no methods to implement.
 */
package com.minevex.libads;

public interface AviAdsListener
{
}
