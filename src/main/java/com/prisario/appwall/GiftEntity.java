/*
 * Holds one app-wall offer and carries it between components as a Parcelable. writeToParcel writes
 * the fields in a fixed order, and the Parcel constructor reads them back in that same order,
 * packing the five flags into one boolean array. Identity rests on the package name alone: equals
 * and hashCode ignore every other field, so collections treat two offers for one package as the
 * same gift.
 */
package com.prisario.appwall;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One app offered on the app wall: its package, texts, images (icon and poster url), store url,
 * list version and the counters the wall keeps; installed, read and the image flags describe this
 * device. Two gifts are equal when their packages are.
 */
public class GiftEntity implements Parcelable {
    private int index;
    private String packageName;
    private String title;
    private String details;
    private String icon;
    private String poster;
    private String url;
    private String version;
    private String type;
    private String target;
    private float price;
    private int clicked;
    private boolean submitted;
    private int rCount, dCount, lCount, sCount, iCount, bCount;
    private boolean installed;
    private boolean iconExists;
    private boolean posterExists;
    private boolean read;

    public GiftEntity() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: index, nine strings, the price, seven ints
     * (clicked and the six counters), then the flags array; adding, moving or dropping a field on
     * one side only shifts every later read.
     */
    protected GiftEntity(Parcel in) {
        index = in.readInt();
        packageName = in.readString();
        title = in.readString();
        details = in.readString();
        icon = in.readString();
        poster = in.readString();
        url = in.readString();
        version = in.readString();
        type = in.readString();
        target = in.readString();
        price = in.readFloat();
        clicked = in.readInt();
        rCount = in.readInt();
        dCount = in.readInt();
        lCount = in.readInt();
        sCount = in.readInt();
        iCount = in.readInt();
        bCount = in.readInt();
        // Sized five to match the array written; Android's readBooleanArray throws when the
        // parcelled length differs from the array's length.
        boolean[] flags = new boolean[5];
        in.readBooleanArray(flags);
        // Flag positions are 0 submitted, 1 installed, 2 iconExists, 3 posterExists and 4 read,
        // the same order as the array built in writeToParcel.
        submitted = flags[0];
        installed = flags[1];
        iconExists = flags[2];
        posterExists = flags[3];
        read = flags[4];
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the contract with the Parcel constructor, so a new field goes at the same
        // position in both.
        out.writeInt(index);
        out.writeString(packageName);
        out.writeString(title);
        out.writeString(details);
        out.writeString(icon);
        out.writeString(poster);
        out.writeString(url);
        out.writeString(version);
        out.writeString(type);
        out.writeString(target);
        out.writeFloat(price);
        out.writeInt(clicked);
        out.writeInt(rCount);
        out.writeInt(dCount);
        out.writeInt(lCount);
        out.writeInt(sCount);
        out.writeInt(iCount);
        out.writeInt(bCount);
        out.writeBooleanArray(new boolean[]{submitted, installed, iconExists, posterExists, read});
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild gifts from a parcel, one at a time through the Parcel
     * constructor or as a sized array for parcelled arrays.
     */
    public static final Creator<GiftEntity> CREATOR = new Creator<GiftEntity>() {
        @Override
        public GiftEntity createFromParcel(Parcel in) {
            return new GiftEntity(in);
        }

        @Override
        public GiftEntity[] newArray(int size) {
            return new GiftEntity[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // True only when this gift has a package and the other gift's package equals it; with a
        // null package, equals returns false for any argument, itself included.
        return o instanceof GiftEntity && packageName != null && packageName.equals(((GiftEntity) o).packageName);
    }

    @Override
    public int hashCode() {
        // Hashes the package alone, in step with equals; a null package hashes to 0.
        return packageName == null ? 0 : packageName.hashCode();
    }

    @Override
    public String toString() {
        // Shows only the package, the index and the two device flags, leaving out the texts, urls
        // and counters.
        return "GiftEntity{" + packageName + ", index=" + index + ", installed=" + installed + ", read=" + read + "}";
    }

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDetails() { return details; }
    public void setDetails(String details) { this.details = details; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getPoster() { return poster; }
    public void setPoster(String poster) { this.poster = poster; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTarget() { return target; }
    public void setTarget(String target) { this.target = target; }
    /** The app's price in the store; 0 for a free app. */
    public float getPrice() { return price; }
    public int getClicked() { return clicked; }
    public void setClicked(int clicked) { this.clicked = clicked; }
    public boolean isSubmitted() { return submitted; }
    public void setSubmitted(boolean submitted) { this.submitted = submitted; }
    /**
     * The six counters are plain ints that callers set; this class only stores them and parcels
     * them in the order r, d, l, s, i, b.
     */
    public int getRCount() { return rCount; }
    public void setRCount(int rCount) { this.rCount = rCount; }
    public int getDCount() { return dCount; }
    public void setDCount(int dCount) { this.dCount = dCount; }
    public int getLCount() { return lCount; }
    public void setLCount(int lCount) { this.lCount = lCount; }
    public int getSCount() { return sCount; }
    public void setSCount(int sCount) { this.sCount = sCount; }
    public int getICount() { return iCount; }
    public void setICount(int iCount) { this.iCount = iCount; }
    public int getBCount() { return bCount; }
    public void setBCount(int bCount) { this.bCount = bCount; }
    public boolean isInstalled() { return installed; }
    public void setInstalled(boolean installed) { this.installed = installed; }
    public void setIconExists(boolean iconExists) { this.iconExists = iconExists; }
    public boolean isPosterExists() { return posterExists; }
    public void setPosterExists(boolean posterExists) { this.posterExists = posterExists; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
}
