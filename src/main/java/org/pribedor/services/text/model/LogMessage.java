/*
 * Immutable audit record whose toString builds the logged sentence, e.g. User "tester" create
 * Element with the id: 7.
 */
package org.pribedor.services.text.model;

/**
 * One audit entry: who did what to which entity.
 */
public final class LogMessage {

    private final String username;
    private final String action;
    private final String entity;
    private final String id;

    public LogMessage(String username, String action, String entity, String id) {
        this.username = username;
        this.action = action;
        this.entity = entity;
        this.id = id;
    }

    @Override
    public String toString() {
        // A null part prints as the word null.
        return "User \"" + username + "\" " + action + " " + entity + " with the id: " + id;
    }
}
