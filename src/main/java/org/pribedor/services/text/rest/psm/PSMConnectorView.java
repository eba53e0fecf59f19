/*
 * Renders the stored content of one page for an instance as read-only HTML, after checking the
 * caller's IP against the instance. One query fetches the elements by page endpoint and instance
 * id. Each element becomes a panel whose id is the element id, and titled ones also add a submenu
 * entry mapping that id to the definition name. The HTML and the submenu are returned together.
 */
package org.pribedor.services.text.rest.psm;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.pribedor.services.text.model.Element;
import org.pribedor.services.text.model.GenericServiceContent;
import org.pribedor.services.text.repo.ElementRepository;
import org.pribedor.services.text.service.InstanceMgmtService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.util.HtmlUtils;

/**
 * Controller class for view requests.
 */
@Component
@Path("/view")
public final class PSMConnectorView {

    private final ElementRepository elementRepo;
    private final InstanceMgmtService instances;

    @Autowired
    public PSMConnectorView(ElementRepository elementRepo, InstanceMgmtService instances) {
        this.elementRepo = elementRepo;
        this.instances = instances;
    }

    /**
     * Process view requests.
     *
     * @param instanceid     Instance id
     * @param endpoint       Page definition endpoint
     * @param servletRequest {@link HttpServletRequest}
     * @return {@link GenericServiceContent} with an HTML page
     */

    @POST
    @Path("/{instanceid}/{endpoint}")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public GenericServiceContent processRequest(@PathParam(value = "instanceid") Long instanceid, @PathParam(value = "endpoint") String endpoint, @Context HttpServletRequest servletRequest) {

        // A rejected caller gets only the message as content.
        if (!instances.checkAccess(servletRequest.getRemoteAddr(), instanceid)) {
            return new GenericServiceContent("Not allowed!");
        }

        final List<Element> elements = elementRepo.findElementsByPageidentifierAndInstanceId(endpoint, instanceid);
        final StringBuilder boxes = new StringBuilder();
        // LinkedHashMap keeps entries in element order, so the menu follows the panels. Keys are
        // element ids, matching the panel ids, so entries can point at panels.
        final Map<String, String> submenu = new LinkedHashMap<String, String>();

        for (Element element : elements) {
            boxes.append(generateBox(element));
            // Custom definitions get neither a heading nor a menu entry.
            if (!element.getElementdefinition().getDefinition().contains("custom_")) {
                submenu.put(Long.toString(element.getId()), element.getElementdefinition().getDefinition());
            }
        }

        // A lone titled element needs no menu. For example, two elements with one custom leave one
        // entry, and the menu is dropped; two titled elements keep both entries.
        if (submenu.size() == 1) {
            submenu.clear();
        }

        return new GenericServiceContent(boxes.toString(), submenu);
    }


    /**
     * Generates HTML fields to display the content.
     *
     * @param element {@link Element}
     * @return {@link Element} as String for HTML
     */

    private String generateBox(Element element) {
        final StringBuilder sb = new StringBuilder();
        // The panel id is the element id, the same value used as the submenu key.
        sb.append("<div class=\"panel panel-default\" id=\"" + element.getId() + "\">");
        if (!element.getElementdefinition().getDefinition().contains("custom_")) {
            sb.append("<div class=\"panel-heading\">");
            sb.append("<h3 class=\"panel-title\"> " + HtmlUtils.htmlEscape(element.getElementdefinition().getDefinition()) + " </h3>");
            sb.append("</div>");
        }
        sb.append("<div class=\"panel-body\">");

        // Text is written unescaped, so stored editor HTML renders as markup. Null text leaves the
        // panel body empty.
        sb.append(element.getText() == null ? "" : element.getText());

        sb.append("</div>");
        sb.append("</div>");
        return sb.toString();
    }
}
