/*
 * Implements content administration on top of the page-definition, element-definition, element and
 * instance repositories, which Spring injects through the constructor. Page definitions group
 * element definitions under an endpoint, and an element holds the text of one element definition
 * for one instance. processChange is the write path: each request parameter names an element
 * definition and carries the text to store for the instance. A missing element is created and
 * reported to the logging service, while an existing one has its text overwritten.
 */
package org.pribedor.services.text.service;

import java.util.Iterator;
import java.util.List;

import org.pribedor.services.text.model.Element;
import org.pribedor.services.text.model.ElementDefinition;
import org.pribedor.services.text.model.GenericRequest;
import org.pribedor.services.text.model.LogMessage;
import org.pribedor.services.text.model.PageDefinition;
import org.pribedor.services.text.repo.ElementDefinitionRepository;
import org.pribedor.services.text.repo.ElementRepository;
import org.pribedor.services.text.repo.InstanceRepository;
import org.pribedor.services.text.repo.PageDefinitionRepository;
import org.pribedor.services.text.service.logging.LoggingService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(value = "ContentAdministrationService")
public final class ContentAdministrationServiceImpl implements ContentAdministrationService {


	private static final Logger logger = LoggerFactory.getLogger(ContentAdministrationServiceImpl.class);
	private final ElementDefinitionRepository edRepo;
	private final ElementRepository elementRepo;
	private final InstanceRepository instanceRepo;
	private final LoggingService logService;
	private final PageDefinitionRepository pdRepo;

	@Autowired
	public ContentAdministrationServiceImpl(ElementRepository elementRepo, ElementDefinitionRepository edRepo, PageDefinitionRepository pdRepo, InstanceRepository instanceRepo, LoggingService logService) {
		this.elementRepo = elementRepo;
		this.edRepo = edRepo;
		this.pdRepo = pdRepo;
		this.instanceRepo = instanceRepo;
		this.logService = logService;
	}

	@Override
	public Boolean checkExistingDefinition(String endpoint) {
		return pdRepo.existsByEndpoint(endpoint);
	}

	@Override
	public void createCustomDefinition(String endpoint, Long instance) {
		// Page and element definition share one name, e.g. endpoint "about" gives "custom_about",
		// so repeated calls find and reuse both instead of adding duplicates.
		String definition = "custom_" + endpoint;
		PageDefinition pd = pdRepo.findByDefinition(definition);
		if (pd == null) {
			pd = new PageDefinition(definition, endpoint);
		}

		ElementDefinition ed;
		if (!edRepo.existsByDefinition(definition)) {
			ed = new ElementDefinition(definition);
			// Only a freshly created element definition is attached to the page; an existing one
			// is saved as found.
			pd.addElementDefinition(ed);
		} else {
			ed = edRepo.findByDefinition(definition);
		}

		// The element definition is saved before the page definition that references it.
		edRepo.save(ed);
		pdRepo.save(pd);
	}

	@Override
	public Element getElementByElementDefinitionsAndId(ElementDefinition ed, Long id) {
		return elementRepo.findElementByElementDefinitionAndInstanceId(ed, id);
	}

	@Override
	public List<ElementDefinition> getElementDefinitionsByPage(String endpoint) {
		return edRepo.findElementDefinitionsByEndpoint(endpoint);
	}

	@Override
	public synchronized Boolean processChange(GenericRequest request, Long instance) {
		for (Iterator<String> it = request.getParams().keySet().iterator(); it.hasNext(); ) {
			String key = it.next();

			// Keys that are element-definition names get an element with the parameter text only
			// when the instance has none yet; existing elements are not changed in this branch.
			if (edRepo.findByDefinition(key) != null) {
				ElementDefinition ed = edRepo.findByDefinition(key);
				Element element = elementRepo.findElementByElementDefinitionAndInstanceId(ed, instance);
				if (element == null) {
					elementRepo.save(new Element(request.getParams().get(key), instanceRepo.findById(instance), ed));
				}
			}

			// Every key other than "ajax" is parsed as the numeric id of an element definition.
			if (!key.equals("ajax")) {
				ElementDefinition ed = edRepo.findById(Long.parseLong(key));
				Element element = elementRepo.findElementByElementDefinitionAndInstanceId(ed, instance);

				if (element == null) {
					Element newElement = elementRepo.save(new Element(request.getParams().get(key), instanceRepo.findById(instance), ed));

					// Creations reach the logging service as user, action "create", entity type
					// and new id, whereas text updates only go to the debug log.
					logService.logMessage(
						new LogMessage(
							request.getUsername(),
							"create",
							newElement.getClass().getSimpleName(),
							Long.toString(newElement.getId())
						)
					);
				} else {
					element.setText(request.getParams().get(key));
					elementRepo.save(element);
					logger.debug("User \"" + request.getUsername() + "\" changed the TextElement with the id: " + element.getId());
				}
			}
		}
		// The result is always true; failures surface only as exceptions.
		return true;
	}

}
