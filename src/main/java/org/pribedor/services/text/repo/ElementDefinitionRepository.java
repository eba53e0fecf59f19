/*
 * Spring Data repository for element definitions. The plain methods are generated from their
 * names. The query methods find definitions by exact name, by page endpoint through the page link,
 * or by one of their elements.
 */
package org.pribedor.services.text.repo;

import java.util.List;

import org.pribedor.services.text.model.Element;
import org.pribedor.services.text.model.ElementDefinition;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.Repository;

/**
 * Repository for {@link ElementDefinition}
 */
public interface ElementDefinitionRepository extends Repository<ElementDefinition, Long> {
    ElementDefinition save(ElementDefinition elementDefinition);
    List<ElementDefinition> findAll();
    void deleteById(Long id);

    ElementDefinition findById(Long id);

    /**
     * Yields true when at least one definition has exactly this name, and false when none does.
     */
    @Query(value = "select case when count(ed) > 0 then 'true' else 'false' end from ElementDefinition ed where ed.definition = ?1")
    Boolean existsByDefinition(String definition);
    ElementDefinition findByDefinition(String definition);

    void delete(ElementDefinition elementDefinition);

    @Query(value = "select ed from ElementDefinition ed join ed.pagedefinitions pd where pd.endpoint = ?1")
    List<ElementDefinition> findElementDefinitionsByEndpoint(String endpoint);

    /**
     * Returns the one definition whose elements collection contains the given element.
     */
    @Query(value = "select ed from ElementDefinition ed join ed.elements element where element = ?1")
    ElementDefinition findElementDefinitionByElement(Element element);
}
