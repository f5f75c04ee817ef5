/*
 * Lists the states of a location provider, ordered so that OUT_OF_SERVICE is 0 and AVAILABLE is 2.
 */
package com.renlevex.VisioSample.Interfaces;

/**
 * A source of locations, published through the location manager under the provider's name.
 */
public interface VgMyLocationProvider {

    /** State of a provider; listeners receive it as its ordinal. */
    enum Status {
        OUT_OF_SERVICE,
        TEMPORARILY_UNAVAILABLE,
        AVAILABLE
    }
}
