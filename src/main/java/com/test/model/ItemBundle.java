/*
 * Groups download items under a title, a type code and an optional header item, so the whole group
 * can travel in a Parcel. The items are written as a typed list and restored with DownloadItem's
 * creator.
 */
package com.test.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemBundle implements Parcelable {
    public DownloadItem header;
    public String title;
    public int type;
    public ArrayList<DownloadItem> items = new ArrayList<>();

    /**
     * Reads in the same order writeToParcel writes: type, title, header, items. The header may be
     * null, since writeParcelable accepts null.
     */
    public ItemBundle(Parcel in) {
        type = in.readInt();
        title = in.readString();
        header = in.readParcelable(DownloadItem.class.getClassLoader());
        in.readTypedList(items, DownloadItem.CREATOR);
    }

    public static final Creator<ItemBundle> CREATOR = new Creator<ItemBundle>() {
        @Override
        public ItemBundle createFromParcel(Parcel in) {
            return new ItemBundle(in);
        }

        @Override
        public ItemBundle[] newArray(int size) {
            return new ItemBundle[size];
        }
    };

    public int getItemCount() {
        return items.size();
    }

    /**
     * An out-of-range position returns null instead of throwing; for example, position 3 in a
     * two-item bundle gives null.
     */
    public DownloadItem getItem(int position) {
        if (position < 0 || position >= items.size())
            return null;
        return items.get(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeParcelable(header, flags);
        dest.writeTypedList(items);
    }

    public ItemBundle(int type, String title, DownloadItem header) {
        this.type = type;
        this.title = title;
        this.header = header;
    }

    /**
     * Unlike getItem, this throws IndexOutOfBoundsException for an index below zero or above the
     * current size.
     */
    public void addItemAt(int index, DownloadItem item) {
        items.add(index, item);
    }

    public void addItem(DownloadItem item) {
        items.add(item);
    }
}
