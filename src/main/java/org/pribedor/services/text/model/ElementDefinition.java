/*
 * JPA entity naming one editable field, linked many-to-many to page definitions and one-to-many to
 * the per-instance Element texts. Both links are mapped by the other side, so they change only
 * through PageDefinition and Element.
 */
package org.pribedor.services.text.model;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;

/**
 * JPA Entity representing an editable field of one or more page definitions.
 * Custom definitions are named "custom_" plus the endpoint.
 */
@Entity
public final class ElementDefinition {

    public ElementDefinition() {
    }

    public ElementDefinition(String definition) {
        this.definition = definition;
    }

    @Id
    @GeneratedValue
    private long id;

    @Column
    private String definition;

    /**
     * No constructor or setter here fills this; a value has to be written directly to the
     * element_definition table.
     */
    @Column
    private String description;

    /**
     * Both collections load on first access, which needs an open persistence context.
     */
    @ManyToMany(mappedBy = "elementdefinitions", fetch = FetchType.LAZY)
    private Set<PageDefinition> pagedefinitions;

    @OneToMany(mappedBy = "elementdefinition", fetch = FetchType.LAZY)
    private Set<Element> elements;

    public long getId() {
        return id;
    }

    public String getDefinition() {
        return definition;
    }

    public String getDescription() {
        return description;
    }
}
