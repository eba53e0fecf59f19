/*
 * Single POST endpoint through which a PSM creates or deletes instances, chosen by the mode
 * parameter of the JSON request. Create registers the given psmurl with the caller's IP and
 * returns the service's result as a string. Delete first checks that the caller's IP may access
 * the given instance id. Answers are plain strings, and any other mode gets an empty string.
 */
package org.pribedor.services.text.rest.psm;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.pribedor.services.text.model.GenericRequest;
import org.pribedor.services.text.service.InstanceMgmtService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Controller class for instance management requests from a PSM.
 */
@Component
@Path("/instanceMgmt")
public class PSMConnectorMgmt {

    private final InstanceMgmtService instances;

    @Autowired
    public PSMConnectorMgmt(InstanceMgmtService instances) {
        this.instances = instances;
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public String manageInstance(GenericRequest gr, @Context HttpServletRequest servletRequest) {
        // mode must be present, since equals on a missing value would throw.
        if (gr.getParams().get("mode").equals("create")) {

            return instances.createInstance(gr.getParams().get("psmurl"), servletRequest.getRemoteAddr()).toString();
        } else if (gr.getParams().get("mode").equals("delete")) {
            // instanceid must be a decimal number, or parseLong throws NumberFormatException.
            Long id = Long.parseLong(gr.getParams().get("instanceid"));
            if (!instances.checkAccess(servletRequest.getRemoteAddr(), id)) {
                // A denied delete answers false, the same text a failed delete returns.
                return "false";
            }
            return Boolean.toString(instances.deleteInstance(id));
        }
        return "";
    }

}
