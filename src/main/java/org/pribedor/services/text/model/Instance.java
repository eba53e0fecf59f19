/*
 * JPA entity for one content service instance. It records the PSM URL, the IP address the instance
 * was registered with, and its creation time. The id is generated on insert and created is stamped
 * by the pre-persist callback, so callers set neither. Elements point back through their instance
 * field, and the set is loaded lazily on first access.
 */
package org.pribedor.services.text.model;

import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;

/**
 * JPA Entity representing a content service instance.
 * All editable Elements are bound to an instance.
 */

@Entity
public final class Instance {

    public Instance(String psmurl, String psmip) {
        this.psmurl = psmurl;
        this.psmip = psmip;
    }

    /**
     * No-argument constructor that JPA uses when it loads rows.
     */
    public Instance() {
    }

    @Id
    @GeneratedValue
    private long id;

    @Column
    private Date created;

    @Column
    private String psmurl;

    @Column
    private String psmip;

    @OneToMany(mappedBy = "instance", fetch = FetchType.LAZY)
    private Set<Element> elements;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPsmurl() {
        return psmurl;
    }

    /**
     * Private setter, so code outside the class can set the URL and IP only through the
     * constructor.
     */
    private void setPsmurl(String psmurl) {
        this.psmurl = psmurl;
    }

    public String getPsmip() {
        return psmip;
    }

    private void setPsmip(String psmip) {
        this.psmip = psmip;
    }

    public Set<Element> getElements() {
        return elements;
    }

    private void setElements(Set<Element> elements) {
        this.elements = elements;
    }

    @PrePersist
    protected void onCreate() {
        created = new Date();
    }

}
