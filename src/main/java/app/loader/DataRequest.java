/*
 * Describes one load for DataLoader, built only through Builder. The loader reads the
 * package-private final fields directly. Source supplies raw text and may throw IOException,
 * Parser turns that text into any object, the optional cache policy gives the version saved with
 * the text, and Callback receives a Result. Builder checks nothing, so any field left unset stays
 * null.
 */
package app.loader;

import app.cache.CachePolicy;

import java.io.IOException;

/**
 * What DataLoader loads: text from a source, saved under a key, turned into data by a parser and
 * handed to a callback.
 */
public class DataRequest {
    /**
     * Also the preference key for the saved text; DataLoader stores the version under this key
     * plus "_version".
     */
    final String key;
    final Source source;
    final Parser parser;
    /**
     * Null is treated as version 0 by DataLoader, so saved text is reused only when the stored
     * version equals it.
     */
    final CachePolicy cachePolicy;
    /**
     * May be null; the result is then computed but not delivered.
     */
    final Callback callback;

    private DataRequest(Builder builder) {
        key = builder.key;
        source = builder.source;
        parser = builder.parser;
        cachePolicy = builder.cachePolicy;
        callback = builder.callback;
    }

    public interface Source {
        String load() throws IOException;
    }

    public interface Parser {
        Object parse(String text) throws Exception;
    }

    public interface Callback {
        void onResult(Result result);
    }

    /** Code 1 with the parsed data, or 0 with null when neither source nor saved copy parsed. */
    public static class Result {
        private final int code;
        private final Object data;

        /**
         * Package-private so that only the loader package creates results.
         */
        Result(int code, Object data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public Object getData() {
            return data;
        }
    }

    public static class Builder {
        private String key;
        private Source source;
        private Parser parser;
        private CachePolicy cachePolicy;
        private Callback callback;

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setSource(Source source) {
            this.source = source;
            return this;
        }

        public Builder setParser(Parser parser) {
            this.parser = parser;
            return this;
        }

        public Builder setCachePolicy(CachePolicy cachePolicy) {
            this.cachePolicy = cachePolicy;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Each build copies the builder's current values, so one builder can produce several
         * requests that share or vary fields.
         */
        public DataRequest build() {
            return new DataRequest(this);
        }
    }
}
