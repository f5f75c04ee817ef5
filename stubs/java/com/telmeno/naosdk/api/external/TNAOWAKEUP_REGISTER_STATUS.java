/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the outcome of an on-site wake-up (un)registration.
 */
package com.telmeno.naosdk.api.external;

public enum TNAOWAKEUP_REGISTER_STATUS {
    REGISTERED,
    UNREGISTERED,
    REGISTER_ERROR,
    UNREGISTER_ERROR
}
