/*
 * Wraps the list of contact positions and finds one by user id.
 */
package com.pritalia.datas.bean;

import java.util.List;

/**
 * Payload of the socket's "contact-positions" event: the positions of the user's contacts.
 */
public class UserPositions {
    private List<UserPosition> positions;

    /**
     * Null when the contact has no known position.
     */
    public UserPosition getPrescriptorPosition(int userId) {
        if (positions != null) {
            // Linear scan that returns the first match, so later entries with the same id are
            // never reached; null entries are skipped.
            for (UserPosition position : positions) {
                if (position != null && position.getUserId() == userId) {
                    return position;
                }
            }
        }
        return null;
    }
}
