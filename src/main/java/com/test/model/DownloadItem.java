/*
 * Describes one downloaded file or video by its path, a media type code and an end time. It keeps
 * lower-cased hash codes of the path and of its parent folder name. The public constructor
 * normalises the end time and derives the hashes from the path. Parcel support carries most fields
 * between components. The end-time fields are written and read under the object's lock.
 */
package com.test.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.test.Utils.PathUtils;

import java.io.File;

public class DownloadItem implements Parcelable {
    public volatile int fileNameHash;
    public volatile int pathHash;
    public volatile long id = -1;
    public volatile String path;
    public volatile int type = -1;
    public volatile long endTime = Long.MIN_VALUE;
    public volatile float progressRatio = -1;
    public volatile int status;
    public volatile String fileName;
    public volatile int endTimeSeconds;


    /**
     * Reads fields in exactly the order writeToParcel writes them. fileName and progressRatio are
     * not in the parcel, so they come back as null and -1.
     */
    private DownloadItem(Parcel in) {
        fileNameHash = in.readInt();
        pathHash = in.readInt();
        id = in.readLong();
        path = in.readString();
        type = in.readInt();
        endTime = in.readLong();
        status = in.readInt();
        endTimeSeconds = in.readInt();
    }

    /**
     * A non-positive endTime becomes Long.MIN_VALUE. With a non-null path, init always recomputes
     * pathHash. It replaces fileNameHash unless the path has a separator but an empty parent
     * folder name, and it replaces fileName only when the path has a separator.
     */
    public DownloadItem(String path, int fileNameHash, String fileName, int pathHash, long id, long endTime, int type) {
        this.fileNameHash = fileNameHash;
        this.fileName = fileName;
        this.pathHash = pathHash;
        init(path, id, type, endTime > 0 ? endTime : Long.MIN_VALUE);
    }

    private void init(String path, long id, int type, long endTime) {
        this.path = path;
        this.id = id;
        this.type = type;
        setEndTime(endTime);
        if (path == null)
            return;
        endTimeSeconds = (int) getEndTime();
        if (path.lastIndexOf(File.separatorChar) >= 0) {
            fileName = PathUtils.getParentFolderName(path);
            if (!TextUtils.isEmpty(fileName)) {
                fileNameHash = fileName.toLowerCase().hashCode();
            }
        } else {
            // Without a separator there is no folder name, so the hash gets a fixed value:
            // Integer.MAX_VALUE for type 2 (video), 0 otherwise.
            int hashCode = 0;
            if (type == 2) {
                hashCode = Integer.MAX_VALUE;
            }
            fileNameHash = hashCode;
        }
        pathHash = path.toLowerCase().hashCode();

    }

    public synchronized void setEndTime(long endTime) {
        this.endTime = endTime;
        // Casting Long.MIN_VALUE to int keeps its low 32 bits, which are all zero, so an unset end
        // time gives endTimeSeconds 0.
        this.endTimeSeconds = (int) getEndTime();
    }

    public boolean isVideo() {
        return this.type == 2;
    }

    synchronized public long getEndTime() {
        // Any negative stored time reads as Long.MIN_VALUE, so callers see a single value for an
        // unset end time.
        if (this.endTime < 0)
            return Long.MIN_VALUE;
        else return this.endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay in step with the Parcel constructor's read order, or every
        // later field is read into the wrong place.
        dest.writeInt(fileNameHash);
        dest.writeInt(pathHash);
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeInt(type);
        dest.writeLong(endTime);
        dest.writeInt(status);
        dest.writeInt(endTimeSeconds);
    }
}
