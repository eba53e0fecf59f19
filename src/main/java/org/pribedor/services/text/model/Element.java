/*
 * JPA entity holding one instance's text for one element definition; the instance and definition
 * links identify whose text this is. Only the text can change after construction.
 */
package org.pribedor.services.text.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

/**
 * JPA Entity representing the text of an ElementDefinition for one instance.
 */
@Entity
public final class Element {

    public Element() {
    }

    /**
     * The id is not set here and stays 0 until persistence assigns a generated value.
     */
    public Element(String text, Instance instance, ElementDefinition elementdefinition) {
        this.text = text;
        this.instance = instance;
        this.elementdefinition = elementdefinition;
    }

    @Id
    @GeneratedValue
    private long id;

    @Lob
    private String text;

    @ManyToOne
    private Instance instance;

    @ManyToOne
    private ElementDefinition elementdefinition;

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ElementDefinition getElementdefinition() {
        return elementdefinition;
    }
}
