/*
 * Spring Data repository for page definitions. It adds an endpoint existence check and a native
 * SQL query over the raw join table, which returns page ids as BigInteger values.
 */
package org.pribedor.services.text.repo;

import java.math.BigInteger;
import java.util.List;

import org.pribedor.services.text.model.PageDefinition;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.Repository;

/**
 * Repository for {@link org.pribedor.services.text.model.PageDefinition}
 */
public interface PageDefinitionRepository extends Repository<PageDefinition, Long> {
    PageDefinition save(PageDefinition pageDefinition);
    List<PageDefinition> findAll();
    void deleteById(Long id);
    void delete(PageDefinition pageDefinition);
    PageDefinition findById(Long id);
    /**
     * Returns a single entity, so a definition name is expected to identify one page.
     */
    PageDefinition findByDefinition(String definition);

    // Ids of page definitions linked to element definitions that have no elements
    @Query(value = "SELECT elements_pages.pagedefinitions_id FROM element_definition INNER JOIN elements_pages ON elements_pages.elementdefinitions_id = element_definition.id INNER JOIN page_definition ON page_definition.id = elements_pages.pagedefinitions_id WHERE element_definition.id NOT IN (SELECT element_definition.id FROM element RIGHT OUTER JOIN element_definition ON element.elementdefinition_id = element_definition.id WHERE element.id IS NOT NULL);", nativeQuery = true)
    List<BigInteger> findUnusedDefinitions();

    /**
     * True when one or more pages have exactly this endpoint.
     */
    @Query(value = "select case when count(pd) > 0 then 'true' else 'false' end from PageDefinition pd where pd.endpoint = ?1")
    Boolean existsByEndpoint(String endpoint);
}
