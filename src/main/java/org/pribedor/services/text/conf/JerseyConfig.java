/*
 * Spring component that builds the Jersey resource configuration. Its constructor registers the
 * view, instance management and admin connector classes as the resources Jersey serves.
 */
package org.pribedor.services.text.conf;

import org.glassfish.jersey.server.ResourceConfig;
import org.pribedor.services.text.rest.psm.PSMConnectorAdmin;
import org.pribedor.services.text.rest.psm.PSMConnectorMgmt;
import org.pribedor.services.text.rest.psm.PSMConnectorView;
import org.springframework.stereotype.Component;

/**
 * Jersey resource configuration registering the PSM connectors.
 */
@Component
public class JerseyConfig extends ResourceConfig {

    public JerseyConfig() {
        this.register(PSMConnectorView.class);
        this.register(PSMConnectorMgmt.class);
        this.register(PSMConnectorAdmin.class);
    }
}
