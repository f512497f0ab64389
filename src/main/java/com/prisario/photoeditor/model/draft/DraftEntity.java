/*
 * Describes one saved draft by its type, name, creation and modification times, file path and
 * thumbnail. It can be moved across a Parcel or copied through JSON. Identity rests on the path
 * alone: equals and hashCode both read only path, so a draft is matched by its file in sets and
 * maps even when its name or times differ.
 */
package com.prisario.photoeditor.model.draft;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import util.JsonUtil;

public class DraftEntity implements Parcelable {


    private int type;

    private String name;

    private long createTime;

    private long modifiedTime;

    private String path;
    
    private String thumbnail;

    
    
    public DraftEntity() {
    }


    
    
    public DraftEntity copy()
    {
        // Builds the copy by serialising this entity to JSON with JsonUtil and parsing that text
        // back into a new DraftEntity.
        return (DraftEntity) JsonUtil.fromJson(JsonUtil.toJson(this),DraftEntity.class);
    }
    
    
    public long getCreateTime() {
        return createTime;
    }

    public String getPath()
    {
        return path;
    }
    
    public String getName()
    {
        return name;
    }



    @Override
    public boolean equals(Object obj)
    {
        if (this==obj)
        {
            return true;
        }
        if (obj==null||getClass()!=obj.getClass())
        {
            return false;
        }
        DraftEntity draftEntity=(DraftEntity)obj;
        // Only path is compared, so two drafts with the same path but different names or times are
        // equal. Two drafts whose paths are both null are also equal.
        return Objects.equals(path, draftEntity.path);
    }



    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeLong(createTime);
        dest.writeLong(modifiedTime);
        dest.writeString(path);
        dest.writeString(thumbnail);
    }

    /**
     * Must read in the same order writeToParcel writes: type, name, createTime, modifiedTime,
     * path, thumbnail.
     */
    protected DraftEntity(Parcel in)
    {
        type=in.readInt();
        name=in.readString();
        createTime=in.readLong();
        modifiedTime=in.readLong();
        path=in.readString();
        thumbnail=in.readString();
    }

    public static final Creator<DraftEntity> CREATOR=new Creator<DraftEntity>() {
        @Override
        public DraftEntity createFromParcel(Parcel in)
        {
            return new DraftEntity(in);
        }

        @Override
        public DraftEntity[] newArray(int size)
        {
            return new DraftEntity[size];
        }
    };

    public long getModifiedTime()
    {
        return modifiedTime;
    }

    @Override
    public int hashCode()
    {
        // Hashes path alone so that it stays consistent with equals.
        return Objects.hash(path);
    }

    public int getType()
    {
        return type;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
