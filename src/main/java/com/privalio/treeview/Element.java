package com.privalio.treeview;

/**
 * One row of the phone book tree: a department (hasChildren) or a person with phone and avatar.
 * Roots have the parent id "root"; every other element names its parent's id.
 */
public class Element {

    private final String contentText;
    private final int level;
    private final String id;
    private final String parentId;
    private final String phone;
    private final boolean hasChildren;
    private boolean expanded;

    public Element(String contentText, int level, String id, String parentId, String phone,
            String headImg, boolean hasChildren, boolean isExpanded) {
        this.contentText = contentText;
        this.level = level;
        this.id = id;
        this.parentId = parentId;
        this.phone = phone;
        this.hasChildren = hasChildren;
        this.expanded = isExpanded;
    }

    public String getContentText() {
        return contentText;
    }

    public int getLevel() {
        return level;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
