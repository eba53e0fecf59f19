/*
 * JPA entity for a content page identified by an endpoint string, with a definition name. It holds
 * a lazily loaded many-to-many set of element definitions, stored in the ELEMENTS_PAGES join
 * table. Lifecycle callbacks set the timestamps: created once on insert, updated on each update
 * flush. Removing a page cascades the removal to its linked element definitions.
 */
package org.pribedor.services.text.model;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

/**
 * JPA Entity representing a content page.
 * A content page is represented by an endpoint. It is a central access point for editing.
 * A page definition holds references to all ElementDefinition objects for easy access.
 */
@Entity
public final class PageDefinition {

    public PageDefinition() {
    }

    public PageDefinition(String definition, String endpoint) {
        this.definition = definition;
        this.endpoint = endpoint;
    }

    @Column
    private Date created;

    @Column
    private Date updated;

    @Column
    private String definition;

    @Column
    private String endpoint;

    @Id
    @GeneratedValue
    private long id;

    @ManyToMany(fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    @JoinTable(name = "ELEMENTS_PAGES")
    private Set<ElementDefinition> elementdefinitions;

    /**
     * A new entity starts with a null set, so the set is created on first use. Because it is a
     * HashSet, adding an element definition that is already present, by equals, leaves the set
     * unchanged.
     */
    public void addElementDefinition (ElementDefinition ed) {
        if(elementdefinitions == null) {
            this.elementdefinitions = new HashSet<>();
        }
        this.elementdefinitions.add(ed);
    }

    public String getDefinition() {
        return definition;
    }

    private void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getEndpoint() {
        return endpoint;
    }

    private void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @PrePersist
    protected void onCreate() {
        created = new Date();
    }

    /**
     * updated stays null until the first update after the insert.
     */
    @PreUpdate
    protected void onUpdate() {
        updated = new Date();
    }
}
