/*
 * Holds an error message and free-form details from a service response, and compares by the value
 * of both.
 */
package com.pritalia.datas.bean;

public class OrchestratorError {
    private String message;
    private Object details;

    public String getMessage() {
        return message;
    }

    public Object getDetails() {
        return details;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        OrchestratorError that = (OrchestratorError) o;

        // Compares with null handled: two null messages match, a null and a non-null do not, and
        // details follow the same rule.
        if (message != null ? !message.equals(that.message) : that.message != null) {
            return false;
        }
        return details != null ? details.equals(that.details) : that.details == null;

    }

    @Override
    public int hashCode() {
        int result = message != null ? message.hashCode() : 0;
        result = 31 * result + (details != null ? details.hashCode() : 0);
        return result;
    }
}
