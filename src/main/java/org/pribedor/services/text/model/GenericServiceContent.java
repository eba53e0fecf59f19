package org.pribedor.services.text.model;

import java.util.Map;

/**
 * JSON reply to a PSM: the HTML content and an optional submenu (id to name).
 */
public final class GenericServiceContent {

    private final String content;

    private final Map<String, String> submenu;

    /**
     * The submenu stays null here, which a JSON client sees differently from an empty map.
     */
    public GenericServiceContent(String content) {
        this(content, null);
    }

    public GenericServiceContent(String content, Map<String, String> submenu) {
        this.content = content;
        this.submenu = submenu;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getSubmenu() {
        return submenu;
    }
}
