/*
 * Integration tests that start the whole application on a random port and call it over HTTP as a
 * portal would, then check results through the repositories, raw JDBC and captured log output.
 * Each test method gets a fresh random endpoint name, so custom definitions made by one test do
 * not collide with another's in the shared database. Helpers build the JSON body with a fixed
 * username, register an instance from localhost and look up the definition named custom_ plus the
 * endpoint. Instances saved directly get a different IP, which makes the access check refuse
 * localhost.
 */
package org.pribedor.services.text;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribedor.services.text.model.Element;
import org.pribedor.services.text.model.ElementDefinition;
import org.pribedor.services.text.model.Instance;
import org.pribedor.services.text.model.PageDefinition;
import org.pribedor.services.text.repo.ElementDefinitionRepository;
import org.pribedor.services.text.repo.ElementRepository;
import org.pribedor.services.text.repo.InstanceRepository;
import org.pribedor.services.text.repo.PageDefinitionRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.OutputCapture;
import org.springframework.boot.test.SpringApplicationConfiguration;
import org.springframework.boot.test.TestRestTemplate;
import org.springframework.boot.test.WebIntegrationTest;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The PSM's calls over HTTP against the running service and the MariaDB of scripts/mariadb.sh.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@SpringApplicationConfiguration(TextServiceApplication.class)
@WebIntegrationTest(randomPort = true)
public class TextServiceApplicationTests {

    /**
     * Filled with the random port chosen by WebIntegrationTest; url() needs it.
     */
    @Value("${local.server.port}")
    private int port;

    @Autowired
    private InstanceRepository instanceRepo;
    @Autowired
    private ElementRepository elementRepo;
    @Autowired
    private ElementDefinitionRepository edRepo;
    @Autowired
    private PageDefinitionRepository pdRepo;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Captures console output so tests can look for the audit lines.
     */
    @Rule
    public OutputCapture output = new OutputCapture();

    private final TestRestTemplate rest = new TestRestTemplate();
    /**
     * JUnit builds a new test object per method, so each test gets its own value, e.g.
     * page1a2b3c4d.
     */
    private final String endpoint = "page" + UUID.randomUUID().toString().substring(0, 8);

    /**
     * Pairs the varargs as key then value, so body("mode", "create") gives params {mode=create}.
     * An odd count throws ArrayIndexOutOfBoundsException on the last key. The log assertions rely
     * on the username tester.
     */
    private Map<String, Object> body(String... params) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        Map<String, Object> body = new HashMap<>();
        body.put("username", "tester");
        body.put("params", map);
        return body;
    }

    private long register() {
        return Long.parseLong(rest.postForObject(url("/instanceMgmt"), body("mode", "create", "psmurl", "http://portal.example/"), String.class));
    }

    private Map<?, ?> post(String path, String... params) {
        return rest.postForObject(url(path), body(params), Map.class);
    }

    private String url(String path) {
        return "http://localhost:" + port + path;
    }

    /**
     * Valid only after an admin request for the endpoint has created the custom definition.
     */
    private long customDefinitionId() {
        return edRepo.findByDefinition("custom_" + endpoint).getId();
    }

    /**
     * The caller saves the page after adding all its definitions.
     */
    private ElementDefinition definition(String name, PageDefinition pd) {
        ElementDefinition ed = edRepo.save(new ElementDefinition(name));
        pd.addElementDefinition(ed);
        return ed;
    }

    @Test
    public void registerStoresCallerIpAndOnlyItMayUseTheInstance() {
        long id = register();
        assertEquals("127.0.0.1", instanceRepo.findById(id).getPsmip());
        // A registered instance with no saved text views as empty content.
        assertEquals("", post("/view/" + id + "/" + endpoint).get("content"));

        // Saved with a non-local IP so the localhost caller is refused; 999999999 is an id no
        // instance is expected to have.
        long other = instanceRepo.save(new Instance("http://portal.example/", "192.0.2.1")).getId();
        for (long instance : new long[] {other, 999999999L}) {
            assertEquals("Not allowed!", post("/view/" + instance + "/" + endpoint).get("content"));
            assertEquals("Not allowed!", post("/admin/" + instance + "/" + endpoint).get("content"));
        }
        // Refused requests must not create the custom page definition.
        assertNull(pdRepo.findByDefinition("custom_" + endpoint));
    }

    @Test
    public void editFormCreatesCustomDefinitionOnce() {
        long id = register();
        // Three admin calls, including one for the custom_ name itself, must leave exactly one
        // definition for the endpoint.
        post("/admin/" + id + "/custom_" + endpoint);
        post("/admin/" + id + "/" + endpoint);
        String form = (String) post("/admin/" + id + "/" + endpoint).get("content");

        assertEquals(1, edRepo.findElementDefinitionsByEndpoint(endpoint).size());
        long ed = customDefinitionId();
        assertThat(form, containsString("/static/ckeditor.js"));
        // With no saved Element the placeholder is shown, and the definition id serves as the
        // textarea id and name.
        assertThat(form, containsString("<textarea id=\"" + ed + "\" name=\"" + ed + "\">Enter your text here</textarea>"));
        // A custom-only page renders no panel headings.
        assertThat(form, not(containsString("panel-heading")));
    }

    @Test
    public void saveCreatesThenOverwritesTheText() {
        long id = register();
        post("/admin/" + id + "/" + endpoint);
        String ed = Long.toString(customDefinitionId());

        // With ajax=true the reply is a bare acknowledgement comment instead of the form.
        assertEquals("<!-- TextService received request -->", post("/admin/" + id + "/" + endpoint, ed, "<p>first</p>", "ajax", "true").get("content"));
        assertThat(output.toString(), containsString("User \"tester\" create Element"));
        // Without ajax the save returns the form, which shows the stored HTML escaped inside the
        // textarea.
        String form = (String) post("/admin/" + id + "/" + endpoint, ed, "<p>second</p>").get("content");

        assertThat(form, containsString("&lt;p&gt;second&lt;/p&gt;</textarea>"));
        // Splitting yields one more piece than there are matches, so 1 means the second save
        // updated the text rather than creating another Element.
        assertEquals(1, output.toString().split("create Element").length - 1);
        assertThat(output.toString(), containsString("User \"tester\" update Instance with the id: " + id));
        Map<?, ?> view = post("/view/" + id + "/" + endpoint);
        assertThat((String) view.get("content"), containsString("<div class=\"panel-body\"><p>second</p></div>"));
        assertThat((String) view.get("content"), not(containsString("first")));
        // A custom-only page returns an empty submenu, not a null one.
        assertEquals(0, ((Map<?, ?>) view.get("submenu")).size());
    }

    @Test
    public void predefinedPageHasHeadingsSubmenuAndDescription() {
        long id = register();
        // A second instance checks that texts are kept per instance.
        long otherInstance = register();
        PageDefinition pd = new PageDefinition("Home", endpoint);
        ElementDefinition custom = definition("custom_" + endpoint, pd);
        ElementDefinition intro = definition("Intro", pd);
        ElementDefinition details = definition("Details", pd);
        pdRepo.save(pd);
        // Description has no setter, so it is written by SQL.
        jdbc.update("update element_definition set description = ? where id = ?", "Shown above the editor", details.getId());

        post("/admin/" + id + "/" + endpoint, Long.toString(custom.getId()), "<p>custom</p>", "ajax", "true");
        // Several definitions can be saved in one request, each keyed by its definition id.
        post("/admin/" + id + "/" + endpoint, Long.toString(intro.getId()), "<p>intro</p>", Long.toString(details.getId()), "<p>details</p>", "ajax", "true");
        // Written for the other instance; it must not appear in the first instance's view.
        post("/admin/" + otherInstance + "/" + endpoint, Long.toString(intro.getId()), "<p>foreign</p>", "ajax", "true");
        Element introText = elementRepo.findElementByElementDefinitionAndInstanceId(intro, id);
        Element detailsText = elementRepo.findElementByElementDefinitionAndInstanceId(details, id);

        Map<?, ?> view = post("/view/" + id + "/" + endpoint);
        String content = (String) view.get("content");
        assertThat(content, containsString("<h3 class=\"panel-title\"> Intro </h3>"));
        assertThat(content, containsString("<p>custom</p>"));
        assertThat(content, not(containsString("custom_")));
        assertThat(content, not(containsString("foreign")));
        Map<String, String> submenu = new HashMap<>();
        // Submenu keys are Element ids, not definition ids, and the custom definition gets no
        // entry.
        submenu.put(Long.toString(introText.getId()), "Intro");
        submenu.put(Long.toString(detailsText.getId()), "Details");
        assertEquals(submenu, view.get("submenu"));

        String form = (String) post("/admin/" + id + "/" + endpoint).get("content");
        assertThat(form, containsString("<h3 class=\"panel-title\">Details</h3>"));
        assertThat(form, containsString("<p>Shown above the editor</p>"));
        // A predefined endpoint must not gain a custom_ page definition.
        assertNull(pdRepo.findByDefinition("custom_" + endpoint));
    }

    @Test
    public void deleteRemovesInstanceElementsAndUnusedCustomPages() {
        long id = register();
        // keeper owns a second custom page that must survive the deletion.
        long keeper = register();
        post("/admin/" + id + "/" + endpoint);
        String ed = Long.toString(customDefinitionId());
        post("/admin/" + id + "/" + endpoint, ed, "<p>gone</p>", "ajax", "true");
        long element = elementRepo.findElementByElementDefinitionAndInstanceId(edRepo.findById(Long.valueOf(ed)), id).getId();
        PageDefinition predefined = new PageDefinition("Predefined", "pre" + endpoint);
        definition("Unused", predefined);
        pdRepo.save(predefined);
        String shared = "shared" + endpoint;
        post("/admin/" + keeper + "/" + shared);
        String sharedEd = Long.toString(edRepo.findByDefinition("custom_" + shared).getId());
        post("/admin/" + keeper + "/" + shared, sharedEd, "<p>kept</p>", "ajax", "true");

        long foreign = instanceRepo.save(new Instance("http://portal.example/", "192.0.2.1")).getId();
        // Deleting an instance registered from another IP answers false and leaves the instance in
        // place.
        assertEquals("false", rest.postForObject(url("/instanceMgmt"), body("mode", "delete", "instanceid", Long.toString(foreign)), String.class));
        assertNotNull(instanceRepo.findById(foreign));
        assertEquals("true", rest.postForObject(url("/instanceMgmt"), body("mode", "delete", "instanceid", Long.toString(id)), String.class));

        assertNull(instanceRepo.findById(id));
        assertNull(elementRepo.findById(element));
        // The deleted instance's custom page goes, while a predefined page and another instance's
        // custom page stay.
        assertNull(pdRepo.findByDefinition("custom_" + endpoint));
        assertNotNull(pdRepo.findById(predefined.getId()));
        assertNotNull(pdRepo.findByDefinition("custom_" + shared));
        assertThat((String) post("/view/" + keeper + "/" + shared).get("content"), containsString("<p>kept</p>"));
    }

    @Test
    public void editorScriptIsServed() {
        // Plain GET with no instance id or JSON body.
        ResponseEntity<String> script = rest.getForEntity(url("/static/ckeditor.js"), String.class);
        assertEquals(HttpStatus.OK, script.getStatusCode());
        assertThat(script.getBody(), containsString("CKEDITOR"));
    }
}
