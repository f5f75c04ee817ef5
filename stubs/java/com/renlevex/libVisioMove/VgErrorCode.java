/*
 * Stand-in for the VisioMove renderer (not served by any registry): why the last operation failed.
 */
package com.renlevex.libVisioMove;

public enum VgErrorCode {
    eNoError,
    eFileNotFound,
    eInvalidConfiguration
}
