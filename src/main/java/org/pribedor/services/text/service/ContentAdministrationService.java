package org.pribedor.services.text.service;

import java.util.List;

import org.pribedor.services.text.model.Element;
import org.pribedor.services.text.model.ElementDefinition;
import org.pribedor.services.text.model.GenericRequest;

/**
 * Administration of page and element definitions and of their content per instance. Custom
 * definitions are named "custom_" plus the endpoint, so endpoint "about" yields "custom_about" for
 * both the page and its single element definition. In processChange every parameter key except
 * "ajax" is read as a numeric element definition id, and its value as the element text.
 */
public interface ContentAdministrationService {

	/**
	 * Checks whether a page definition exists for the given endpoint
	 *
	 * @param   endpoint the endpoint to check for
	 * @return  a boolean if the given page definition exists
	 */
	public Boolean checkExistingDefinition(String endpoint);

    /**
     * Creates a custom element definition for the given endpoint
     *
     * @param   endpoint the endpoint for which the definition should be created
     * @param   instance the instance id for which the definition should be created
     */
	public void createCustomDefinition(String endpoint, Long instance);

    /**
     * Returns an Element of a certain type and page type for an instance
     *
     * @param   ed ElementDefinition for which the element is searched
     * @param   id instance-id for which the element is searched
     * @return  the Element or null if not existing
     */
	public Element getElementByElementDefinitionsAndId(ElementDefinition ed, Long id);

    /**
     * Returns the element definitions for the given page type or endpoint
     *
     * @param   endpoint the endpoint for which the elements should be listed
     * @return  the element definitions available for this page
     */
	public List<ElementDefinition> getElementDefinitionsByPage(String endpoint);

    /**
     * Synchronizes the content change of an element with the content repository
     *
     * @param   request the incoming request with potentially multiple changes in the params
     * @param   instance the instance id for which the elements should be changed
     * @return  true if success
     */
	public Boolean processChange(GenericRequest request, Long instance);


}
