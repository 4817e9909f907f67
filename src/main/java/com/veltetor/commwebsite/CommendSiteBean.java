/*
 * Holds one recommended quick-link site as plain fields with getters and setters, and moves it
 * between components through an Android Parcel. writeToParcel puts fifteen values into the parcel,
 * and the CREATOR builds a new bean by reading them back in the same sequence, dropping the two
 * duplicate values. Getters return fields as stored, except getUrl.
 */
package com.veltetor.commwebsite;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Recommended-site record passed between screens as a Parcelable; the write and read order must
 * stay identical.
 */
public class CommendSiteBean implements Parcelable {
	private int type;
    /**
     * The four strings start empty, so a new bean reports no null from their getters until a
     * setter stores null.
     */
    private String id = "";
    private String title = "";
    private String url = "";
    private String iconUrl = "";
    /**
     * Deletable starts at 1, while the other int fields start at 0.
     */
    private int deletable = 1;
    private int desktop;
    private int position;
    private int addedByUser = 0;
    private int hidden = 0;
    private int page = 0;
    private int newItem;
    /** The row's _id in the quick links table. */
    private int rowId;

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * A null URL reads back as an empty string.
     */
    public String getUrl() {
        return url == null ? "" : url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getIconUrl() {
        return iconUrl;
    }
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
    public int getDeletable() {
        return deletable;
    }
    public void setDeletable(int deletable) {
        this.deletable = deletable;
    }
    public int getDesktop() {
        return desktop;
    }
    public void setDesktop(int desktop) {
        this.desktop = desktop;
    }
    public int getPosition() {
        return position;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public int getAddedByUser() {
        return addedByUser;
    }
    public void setAddedByUser(int addedByUser) {
        this.addedByUser = addedByUser;
    }
    public int getHidden() {
        return hidden;
    }
    public void setHidden(int hidden) {
        this.hidden = hidden;
    }
    public int getPage() {
        return page;
    }
    public void setPage(int page) {
        this.page = page;
    }
    public int getNewItem() {
        return newItem;
    }
    public void setNewItem(int isNew) {
        this.newItem = isNew;
    }
    @Override
    public String toString() {
        // The text leaves out type, hidden and rowId, so two beans that differ only in those
        // fields print alike.
        return new StringBuffer().append("id:" + this.id)
                .append(",title:" + this.title)
                .append(",link:" + this.url)
                .append(",icon:" + this.iconUrl)
                .append(",isDelAbled:" + this.deletable)
                .append(",isDeskTop:" + this.desktop)
                .append(",index:" + this.position)
                .append(",isAddByUser:" + this.addedByUser)
                .append(",page:" + this.page)
                .append(",isNew:"+ this.newItem)
                .toString();
    }
    @Override
    public int describeContents() {
        // Zero means none of the written values is a file descriptor.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// Title and position are each written twice; readFromParcel reads and drops the second
    	// copy, so both methods must change together.
    	dest.writeInt(this.type);
        // writeString accepts null, so a null id, title, url or iconUrl comes back as null after a
        // round trip.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.iconUrl);
        dest.writeInt(this.deletable);
        dest.writeInt(this.desktop);
        dest.writeInt(this.position);
        dest.writeInt(this.position);
        dest.writeInt(this.addedByUser);
        dest.writeInt(this.hidden);
        dest.writeInt(this.page);
        dest.writeInt(this.newItem);
        dest.writeInt(this.rowId);
    }
    /**
     * The raw Creator type makes these callbacks return Object and Object[].
     */
    public static final Parcelable.Creator<CommendSiteBean> CREATOR = new Creator() {
        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }
        @Override
        public Object createFromParcel(Parcel source) {
            // Delegates to readFromParcel, which builds and fills a fresh bean.
            return readFromParcel(source);
        }
        // Reads the fields in the order writeToParcel writes them.
        public CommendSiteBean readFromParcel(Parcel source){
            // Fields are assigned directly, not through setters, since this nested class can reach
            // the private members. A null url read here becomes an empty string only when getUrl
            // is called.
            CommendSiteBean bean = new CommendSiteBean();
            bean.type = source.readInt();
            bean.id = source.readString();
            bean.title = source.readString();
            bean.url = source.readString();
            source.readString(); // title is written twice
            bean.iconUrl = source.readString();
            bean.deletable = source.readInt();
            bean.desktop = source.readInt();
            bean.position = source.readInt();
            source.readInt(); // position is written twice
            bean.addedByUser = source.readInt();
            bean.hidden = source.readInt();
            bean.page = source.readInt();
            bean.newItem = source.readInt();
            // rowId is the last value written, so it must be the last one read.
            bean.rowId = source.readInt();
            return bean;
        }
        // Used by newArray; the result has the requested length and every slot is null.
        public CommendSiteBean[] createArray(int size) {
            return new CommendSiteBean[size];
        }
    };
}
