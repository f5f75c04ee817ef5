/*
 * Plain data holder for one contact's position, filled by deserialization since it has no setters;
 * the nested Position keeps the three coordinates as doubles.
 */
package com.pritalia.datas.bean;

/**
 * The last position of one contact, as relayed by the geolocation socket: x is the longitude, y
 * the latitude and z the altitude, like the positions the app sends.
 */
public class UserPosition {
    /**
     * Matched against a contact id by UserPositions.getPrescriptorPosition.
     */
    private int userId;
    private Position position;

    public int getUserId() {
        return userId;
    }

    public Position getPosition() {
        return position;
    }

    public static class Position {
        private double x;
        private double y;
        private double z;

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getZ() {
            return z;
        }
    }
}
