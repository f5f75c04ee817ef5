/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the errors this stand-in reports.
 */
package com.telmeno.naosdk.api.external;

public enum NAOERRORCODE {
    /** No API key was given. */
    INVALID_API_KEY,
    /** The replay file could not be read. */
    GENERIC_ERROR
}
