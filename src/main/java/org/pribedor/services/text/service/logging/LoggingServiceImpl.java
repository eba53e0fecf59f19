/*
 * Spring component that hands an audit entry's toString text to an SLF4J logger; integration tests
 * find audits by searching captured console output.
 */
package org.pribedor.services.text.service.logging;

import org.pribedor.services.text.model.LogMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Writes each audit entry as one INFO line.
 */
@Component
public final class LoggingServiceImpl implements LoggingService {

    private static final Logger logger = LoggerFactory.getLogger(LoggingServiceImpl.class);

    @Override
    public void logMessage(LogMessage logMessage) {
        logger.info(logMessage.toString());
    }
}
