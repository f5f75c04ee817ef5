/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the state of the location fix.
 */
package com.telmeno.naosdk.api.external;

public enum TNAOFIXSTATUS {
    NAO_OUT_OF_SERVICE,
    NAO_TEMPORARY_UNAVAILABLE,
    NAO_FIX_AVAILABLE
}
