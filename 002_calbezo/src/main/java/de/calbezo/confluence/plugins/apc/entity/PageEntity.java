/*
 * Holds one node of a page tree for JAXB binding: title, id, URL path, home and current flags, and
 * nested child nodes of the same type. Children start out null and are created on demand by
 * getChildren or addChild. hasChildren is the check that treats a null list and an empty one
 * alike.
 */
package de.calbezo.confluence.plugins.apc.entity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PageEntity {
    @XmlElement
    private String displayTitle;
    @XmlElement
    private String id;
    @XmlElement
    private String urlPath;
    @XmlElement
    private List<PageEntity> children;
    @XmlElement
    private boolean isHomePage = false;
    @XmlElement
    private boolean isCurrentPage = false;

    public PageEntity(String displayTitle, String id, String urlPath) {
        this.displayTitle = displayTitle;
        this.id = id;
        this.urlPath = urlPath;
        this.children = null;
    }

    public boolean hasChildren() {
        // Returns false for both a null list and an empty one, so a node whose children were only
        // read through getChildren still reports none.
        return this.children != null && !this.children.isEmpty();
    }

    /**
     * Never returns null. A missing list is replaced by an empty list that addChild can still add to.
     */
    public List<PageEntity> getChildren() {
        if (this.children == null) {
            this.children = new ArrayList<PageEntity>();
        }
        return this.children;
    }

    public String getDisplayTitle() {
        return this.displayTitle;
    }

    public String getId() {
        return this.id;
    }

    public void addChild(PageEntity childPageEntity) {
        // Null children are ignored, and a child already present by equals is not added twice, so
        // repeated calls leave one entry.
        if (childPageEntity != null) {
            if (this.children == null) {
                this.children = new ArrayList<PageEntity>();
            }
            if (!this.children.contains(childPageEntity)) {
                this.children.add(childPageEntity);
            }
        }
    }

    public void setHomePage(boolean isHomePage) {
        this.isHomePage = isHomePage;
    }

    public boolean isHomePage() {
        return this.isHomePage;
    }

    public boolean isCurrentPage() {
        return this.isCurrentPage;
    }

    public void setCurrentPage(boolean currentPage) {
        this.isCurrentPage = currentPage;
    }

    public String getUrlPath() {
        return this.urlPath;
    }

    public void setChildren(List<PageEntity> pageEntityChildren) {
        // Stores the given list itself rather than a copy, so the caller's later changes show up
        // here; null returns the node to the lazily created state.
        this.children = pageEntityChildren;
    }
}
