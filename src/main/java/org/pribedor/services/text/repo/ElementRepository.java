/*
 * Spring Data repository for elements. Its queries limit elements to one instance, either per
 * element definition or per page endpoint through the definition-to-page links. A bulk JPQL delete
 * removes every element of an instance.
 */
package org.pribedor.services.text.repo;

import java.util.List;

import javax.transaction.Transactional;

import org.pribedor.services.text.model.Element;
import org.pribedor.services.text.model.ElementDefinition;
import org.pribedor.services.text.model.Instance;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.Repository;

/**
 * Repository for {@link Element}
 */
public interface ElementRepository extends Repository<Element, Long> {
    Element save(Element element);
    Element findById(Long id);
    List<Element> findAll();
    void deleteById(Long id);

    /**
     * Returns a single Element, so at most one element is expected per definition and instance.
     */
    @Query(value = "select element from Element element join element.instance i where element.elementdefinition = ?1 and i.id = ?2")
    Element findElementByElementDefinitionAndInstanceId(ElementDefinition ed, Long instanceid);

    /**
     * The bulk delete runs straight in the database in its own transaction. It bypasses entity
     * callbacks and the persistence context, so Element objects already loaded are not updated.
     */
    @Modifying
    @Transactional
    @Query(value = "delete from Element element where element.instance=?1")
    void deleteByInstance(Instance instance);

    @Query(value = "select element from Element element join element.elementdefinition ed join ed.pagedefinitions pd join element.instance i where pd.endpoint = ?1 and i.id = ?2")
    List<Element> findElementsByPageidentifierAndInstanceId(String pageendpoint, long id);
}
