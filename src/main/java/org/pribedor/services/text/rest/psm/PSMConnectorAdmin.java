/*
 * Handles admin POSTs from a PSM for one instance and page endpoint. It checks the caller's IP
 * against the instance, applies the submitted changes, creates a definition when the endpoint has
 * none, and returns an HTML editor page. That page is built in order: a marker comment, the
 * CKEditor script, three status panels, then one form with a textarea and an editor for each
 * element definition of the page. Each editor change posts the whole form back with ajax=true.
 * That request is saved but answered with only the marker, which the client script counts to
 * choose between the saved and error panels.
 */
package org.pribedor.services.text.rest.psm;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.pribedor.services.text.model.Element;
import org.pribedor.services.text.model.ElementDefinition;
import org.pribedor.services.text.model.GenericRequest;
import org.pribedor.services.text.model.GenericServiceContent;
import org.pribedor.services.text.model.LogMessage;
import org.pribedor.services.text.service.ContentAdministrationService;
import org.pribedor.services.text.service.InstanceMgmtService;
import org.pribedor.services.text.service.logging.LoggingService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.springframework.web.util.HtmlUtils;

/**
 * Controller class for admin requests from a PSM.
 */

@Component
@Path("/admin")
public final class PSMConnectorAdmin {

    private static final Logger logger = LoggerFactory.getLogger(PSMConnectorAdmin.class);

    private final ContentAdministrationService admin;
    private final InstanceMgmtService instances;
    private final Environment env;
    private final LoggingService logService;

    @Autowired
    public PSMConnectorAdmin(ContentAdministrationService admin, InstanceMgmtService instances, Environment env, LoggingService logService) {
        this.admin = admin;
        this.instances = instances;
        this.env = env;
        this.logService = logService;
    }

    /**
     * Process admin requests.
     *
     * @param request         {@link GenericRequest}
     * @param instanceid      Instance id
     * @param endpoint        Page definition endpoint
     * @param servletRequest  {@link HttpServletRequest}
     * @return {@link GenericServiceContent} with editable fields
     */
    @POST
    @Path("/{instanceid}/{endpoint}")
    @Produces(MediaType.APPLICATION_JSON)
    public GenericServiceContent processAdmin(GenericRequest request, @PathParam("instanceid") Long instanceid, @PathParam("endpoint") String endpoint, @Context HttpServletRequest servletRequest) {

        // A rejected caller gets a message in the content rather than an HTTP error status, and
        // nothing is changed.
        if (!instances.checkAccess(servletRequest.getRemoteAddr(), instanceid)) {
            logger.error("API call to instance with invalid IP detected. Enable debug log for more information...");
            logger.debug("Request IP: " + servletRequest.getRemoteAddr() + " Instanceid: " + instanceid);
            return new GenericServiceContent("Not allowed!");
        }

        // Changes are applied before the page is built, so the editor shows the values just saved.
        admin.processChange(request, instanceid);

        // Check if page definitions exist
        if (!admin.checkExistingDefinition(endpoint)) {
            // Only endpoints with no existing definition get one created here.
            admin.createCustomDefinition(endpoint, instanceid);
        }

        final StringBuilder sb = new StringBuilder();
        // The editor's save script searches responses for this marker. Dropping or rewording it
        // would make every autosave show the error panel.
        sb.append("<!-- TextService received request -->");

        // Stop further processing if request was an ajax save from the editor
        if (request.getParams().get("ajax") != null && request.getParams().get("ajax").equals("true")) {
            // Autosave requests return only the marker and skip the log entry and the page
            // rebuild. The parameter must be exactly the string true; a missing ajax parameter
            // falls through to the full page.
            return new GenericServiceContent(sb.toString());
        }

        // Log user request
        logService.logMessage(new LogMessage(request.getUsername(), "update", "Instance", instanceid.toString()));

        sb.append("<script type=\"text/javascript\" src=\"" + env.getProperty("app.url").replace("http://", "//") + "/static/ckeditor.js\"></script>");
        // The editor script toggles these three panels: saving while a post is in flight, saved
        // when the response holds the marker, and errorsaving otherwise.
        sb.append("<div id=\"saving\" class=\"panel panel-default\">\n" +
                "  <div class=\"panel-body alert-warning\">\n" +
                "    <b>Saving...</b>\n" +
                "  </div>\n" +
                "</div>");
        sb.append("<div id=\"saved\" class=\"panel panel-default\">\n" +
                "  <div class=\"panel-body alert-success\">\n" +
                "    <b>All changes are saved!</b>\n" +
                "  </div>\n" +
                "</div>");
        sb.append("<div id=\"errorsaving\" class=\"panel panel-default\">\n" +
                "  <div class=\"panel-body alert-danger\">\n" +
                "    <b>Your changes could not be saved! Please make a secure copy of them..</b>\n" +
                "  </div>\n" +
                "</div>");
        sb.append("<script>");
        // Both saving and errorsaving start hidden, so only the saved panel shows on first load.
        sb.append("$('#saving').hide();");
        sb.append("$('#errorsaving').hide();");
        sb.append("</script>");
        // The form goes last, so its inline scripts run after the CKEditor script and the status
        // panels above exist.
        sb.append(generatePageEdit(endpoint, instanceid, request));
        return new GenericServiceContent(sb.toString());
    }

    /**
     * Generate page to edit all elements on a page.
     *
     * @param endpoint Page definition endpoint
     * @param id       Instance id
     * @return The page as HTML String
     */
    private String generatePageEdit(String endpoint, Long id, GenericRequest request) {
        final StringBuilder sb = new StringBuilder();
        // The form action carries the escaped endpoint as the view parameter. Autosave posts to
        // the current page URL instead.
        sb.append("	<form id=\"tsform\" method=\"post\" action=\"admin?view=" + HtmlUtils.htmlEscape(endpoint) + "\">");
        // The order of definitions from the page query sets the order of the edit boxes. Each
        // definition's element for this instance is looked up, and generateEditBox handles a null
        // result.
        final List<ElementDefinition> eds = admin.getElementDefinitionsByPage(endpoint);
        for (ElementDefinition ed : eds) {
            sb.append(generateEditBox(admin.getElementByElementDefinitionsAndId(ed, id), ed, endpoint, request));
        }
        sb.append("</form>");
        return sb.toString();
    }

    /**
     * Generates HTML fields to edit the content.
     *
     * @param element {@link Element}
     * @return {@link Element} as String for HTML
     */
    private String generateEditBox(Element element, ElementDefinition ed, String endpoint, GenericRequest request) {
        // If this instance has no stored element for the definition, a placeholder Element is
        // built from it so the box still renders. Nothing is saved here.
        if (element == null) {
            element = new Element("Enter your text here", null, ed);
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("<div class=\"panel panel-default\">");
        // Names containing custom_ anywhere get no heading, the same test the view connector uses.
        if (!element.getElementdefinition().getDefinition().contains("custom_")) {
            sb.append("<div class=\"panel-heading\">");
            sb.append("<h3 class=\"panel-title\">" + HtmlUtils.htmlEscape(element.getElementdefinition().getDefinition()) + "</h3>");
            sb.append("</div>");
        }
        sb.append("<div class=\"panel-body\">");
        if (ed.getDescription() != null) {
            sb.append("<p>");
            sb.append(ed.getDescription());
            sb.append("</p>");
        }
        sb.append("<div class=\"form-group\">");
        sb.append("</div>");
        // The textarea's id and name are both the definition id, so the serialized form sends each
        // text keyed by that id. Escaping keeps stored HTML from ending the textarea early; the
        // browser unescapes it into the field's value, which CKEditor then loads.
        sb.append("<textarea id=\"" + ed.getId() + "\" name=\"" + ed.getId() + "\">" + (element.getText() == null ? "" : HtmlUtils.htmlEscape(element.getText())) + "</textarea>");
        sb.append("<script type=\"text/javascript\">");
        // Each editor is held in a page variable named e followed by the definition id, for
        // example e42 for id 42, so the change handler below can attach to it. File browsing opens
        // index.html under the pribedor.repository property.
        sb.append("var e" + ed.getId() + " = CKEDITOR.replace( '" + ed.getId() + "', {autoparagraph: false, filebrowserBrowseUrl: '" + env.getProperty("pribedor.repository") + "/index.html'});");

        // On each change, the editor's HTML is copied back into its textarea before the form is
        // serialized, because serialize reads the textarea and not the editor. Appending
        // &ajax=true to the current URL sends the server down its short autosave path. Any reply
        // without the marker, such as the rejection message, shows the error panel.
        sb.append("e" + ed.getId() + ".on( 'change', function ( event ) {\n\n$('#' + '" + ed.getId() + "').val(event.editor.getData()); \n" +
                "var url = document.location.href + '&ajax=true'; $('#saved').hide(); $('#saving').show();\n" +
                "$.ajax({\n" +
                "           type: \"POST\",\n" +
                "           url: url,\n" +
                "           data: $(\"#tsform\").serialize(), // serializes the form's elements.\n" +
                "           success: function(data)\n" +
                "           {\n" +
                " \t\t\t  var count = (data.match(/TextService received request/g) || []).length;" +
                "\t\t\t  if(count < 1) {" +
                "\t\t\t  \t$('#saving').hide();" +
                "\t\t\t  \t$('#errorsaving').show();" +
                "\t\t\t  \t$('#saved').hide(); " +
                "\t\t\t  } else {" +
                "\t\t\t\t  $('#saving').hide();" +
                "\t\t\t\t  $('#errorsaving').hide();" +
                "\t\t\t\t  $('#saved').show();" +
                "\t\t\t  }" +
                "           }," +
                "\t\t\terror: function(xhr, ajaxOptions, thrownError) {\n" +
                "\t\t\t  $('#saving').hide();" +
                "\t\t\t  $('#errorsaving').show();" +
                "\t\t\t  $('#saved').hide();" +
                "\t\t\t}\n" +
                "         });" +
                "\t\t\t} );");

        sb.append("	</script>");
        sb.append("</div>");
        sb.append("</div>");
        return sb.toString();
    }

}
