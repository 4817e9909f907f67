/*
 * Plain mutable holder for one bookmark as it moves between the provider and sync. getDirtyChanges
 * fills it from cursor rows, and insertDirtyBookmark reads toIndex, url and name from it.
 */
package com.veltetor.browser.bookmark.syncbookmark;

public class BookmarkJsonItem {
    public String localId;
    public String serverId;
    public String isFolder;
    public String name;
    public String url;
    public String parent;
    public String created;
    public String modified;
    public String parentName;
    public String oldTitle;
    public String oldUrl;
    public String sort;
    public String toIndex;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BookmarkJsonItem [_id=");
        builder.append(localId).append(", id=");
        builder.append(serverId).append(", isFolder=");
        builder.append(isFolder).append(", name=");
        builder.append(name).append(", url=");
        builder.append(url).append(", parent=");
        builder.append(parent).append(", created=");
        builder.append(created).append(", modified=");
        builder.append(modified).append(", parentname=");
        builder.append(parentName).append(", oldtitle=");
        builder.append(oldTitle).append(", oldurl=");
        builder.append(oldUrl).append(", sort=");
        builder.append(sort).append("]");
        return builder.toString();
    }
}
