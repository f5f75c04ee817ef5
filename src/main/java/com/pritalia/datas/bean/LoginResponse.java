/*
 * Maps the login and register answer: the customer as a User and a nested session holder, both
 * read-only and null when the answer lacks them.
 */
package com.pritalia.datas.bean;

/**
 * Answer of the login and register calls: the customer and the session opened for them.
 */
public class LoginResponse {
    private User customer;
    private GigyaSession session;

    public User getCustomer() {
        return customer;
    }

    public GigyaSession getSession() {
        return session;
    }

    /**
     * authorization is sent back unchanged as the Authorization header; gtoken and gsecret open
     * the sign-in service session.
     */
    public static class GigyaSession {
        /**
         * The three session values are kept as plain strings exactly as received, with getters
         * only.
         */
        private String authorization;
        private String gtoken;
        private String gsecret;

        public String getAuthorization() {
            return authorization;
        }

        public String getGtoken() {
            return gtoken;
        }

        public String getGsecret() {
            return gsecret;
        }
    }
}
