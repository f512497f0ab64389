/*
 * Holds the template types and templates read from the config, and lets one Template travel
 * between screens as a Parcelable, its photo places included. Each place is a list of floats:
 * writeToParcel flattens it into a float array, and createFromParcel builds it back into a list,
 * so the places come back in their order and with their lengths. Two templates are equal when they
 * share a non-null url.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * The poster templates config (template_new_art.json): the types ("Hot" and "All" gather the
 * others) and the templates, each an archive (url) holding the poster image "frame" with the
 * photo's places (location: left, top, right, bottom as fractions).
 */
public class TemplateBean {
    private List<Type> types = new ArrayList<>();
    private List<Template> templates = new ArrayList<>();

    public List<Type> getTypes() {
        return types;
    }

    public List<Template> getTemplates() {
        return templates;
    }

    public static class Type {
        private String type;

        public String getType() {
            return type;
        }
    }

    public static class Template extends DownloadEntity {
        public static final Creator<Template> CREATOR = new Creator<Template>() {
            @Override
            public Template createFromParcel(Parcel in) {
                // Reads in writeToParcel's order: type, hot as 1 or 0, preview, url, then the
                // count of places and one float array per place.
                Template template = new Template();
                template.type = in.readString();
                template.hot = in.readInt() == 1;
                template.preview = in.readString();
                template.url = in.readString();
                // The count tells how many arrays follow; with 2 places it reads 2, then two
                // arrays, each as long as that place was when written.
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    float[] place = in.createFloatArray();
                    List<Float> values = new ArrayList<>();
                    for (float value : place) {
                        values.add(value);
                    }
                    template.location.add(values);
                }
                return template;
            }

            @Override
            public Template[] newArray(int size) {
                return new Template[size];
            }
        };
        private String type;
        private boolean hot;
        private List<List<Float>> location = new ArrayList<>();
        private String preview;

        public String getType() {
            return type;
        }

        public boolean isHot() {
            return hot;
        }

        public List<List<Float>> getLocation() {
            return location;
        }

        public String getPreview() {
            return preview;
        }

        @Override
        public boolean equals(Object other) {
            // Identity is the url alone; type, hot, preview and places are ignored.
            return other instanceof Template && url != null && url.equals(((Template) other).url);
        }

        @Override
        public int hashCode() {
            return url == null ? 0 : url.hashCode();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeInt(hot ? 1 : 0);
            dest.writeString(preview);
            dest.writeString(url);
            // The number of places goes first so the reader knows how many arrays to read; each
            // place's Float values are unboxed into a float[] because the Parcel writes primitive
            // arrays.
            dest.writeInt(location.size());
            for (List<Float> place : location) {
                float[] values = new float[place.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = place.get(i);
                }
                dest.writeFloatArray(values);
            }
        }
    }
}
