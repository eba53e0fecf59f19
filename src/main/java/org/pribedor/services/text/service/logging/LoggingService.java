/*
 * Receives structured log messages, such as content-creation events.
 */
package org.pribedor.services.text.service.logging;

import org.pribedor.services.text.model.LogMessage;

public interface LoggingService {
    void logMessage(LogMessage logMessage);
}
