package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One level of the album-group browser: the group shown and where its list was scrolled when the
 * user went one level deeper, so going back restores it. Equal when the groups are.
 */
public class GroupDirectory implements Parcelable {
    private final GroupEntity groupEntity;
    /** Adapter position of the first visible row, -1 when nothing is saved. */
    private int scrollPosition = -1;
    private int scrollOffset;

    public GroupDirectory(GroupEntity groupEntity) {
        this.groupEntity = groupEntity;
    }

    protected GroupDirectory(Parcel in) {
        groupEntity = in.readParcelable(GroupEntity.class.getClassLoader());
        scrollPosition = in.readInt();
        scrollOffset = in.readInt();
    }

    public GroupEntity getGroupEntity() {
        return groupEntity;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public boolean hasScrollState() {
        return scrollPosition >= 0;
    }

    public void clearScrollState() {
        scrollPosition = -1;
        scrollOffset = 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GroupDirectory && Objects.equals(groupEntity, ((GroupDirectory) o).groupEntity);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(groupEntity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(groupEntity, flags);
        dest.writeInt(scrollPosition);
        dest.writeInt(scrollOffset);
    }

    public static final Creator<GroupDirectory> CREATOR = new Creator<GroupDirectory>() {
        @Override
        public GroupDirectory createFromParcel(Parcel in) {
            return new GroupDirectory(in);
        }

        @Override
        public GroupDirectory[] newArray(int size) {
            return new GroupDirectory[size];
        }
    };
}
