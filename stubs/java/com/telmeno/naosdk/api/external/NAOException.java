/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * its checked exception.
 */
package com.telmeno.naosdk.api.external;

public class NAOException extends Exception {

    public NAOException(String message) {
        super(message);
    }
}
