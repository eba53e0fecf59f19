package org.pribedor.services.text.model;

import java.util.Map;

/**
 * JSON body of a PSM request: the user's name and the request parameters.
 */
public final class GenericRequest {

    private String username;

    /**
     * Flat string-to-string pairs. This stays null if the JSON body has no params.
     */
    private Map<String, String> params;

    public String getUsername() {
        return username;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
