package loader;

import java.io.InputStream;

import onlineconfig.ConfigPolicy;

/**
 * One data-loading job for TaskManager: the loader opens the data (bundled copy, or a remote copy
 * when asked and due), the parser turns it into objects, and the callback gets the result.
 */
public class LoadTask {

    /**
     * Opens the raw data. With fromRemote the loader may use a remote copy when the checker says
     * it is due; it falls back to its local copy. Returns null when there is no data.
     */
    public interface DataLoader {
        InputStream open(boolean fromRemote, ConfigPolicy checker) throws Exception;
    }

    /**
     * Turns the raw data into the result object, or null when it cannot be read.
     */
    public interface DataParser {
        Object parse(InputStream inputStream) throws Exception;
    }

    public static class Builder {
        private String tag;
        private DataLoader dataLoader;
        private DataParser dataParser;
        private ConfigPolicy checker;
        private boolean fromRemote;
        private ResultCallback callback;

        public Builder() {
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setDataLoader(DataLoader dataLoader) {
            this.dataLoader = dataLoader;
            return this;
        }

        public Builder setDataParser(DataParser dataParser) {
            this.dataParser = dataParser;
            return this;
        }

        public Builder setChecker(ConfigPolicy checker) {
            this.checker = checker;
            return this;
        }

        public Builder setFromRemote(boolean fromRemote) {
            this.fromRemote = fromRemote;
            return this;
        }

        public Builder setCallback(ResultCallback callback) {
            this.callback = callback;
            return this;
        }

        public LoadTask build() {
            return new LoadTask(this);
        }
    }

    private final String tag;
    private final DataLoader dataLoader;
    private final DataParser dataParser;
    private final ConfigPolicy checker;
    private final boolean fromRemote;
    private final ResultCallback callback;
    private volatile boolean cancelled;

    private LoadTask(Builder builder) {
        this.tag = builder.tag;
        this.dataLoader = builder.dataLoader;
        this.dataParser = builder.dataParser;
        this.checker = builder.checker;
        this.fromRemote = builder.fromRemote;
        this.callback = builder.callback;
    }

    String getTag() {
        return tag;
    }

    void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }

    ResultCallback getCallback() {
        return callback;
    }

    /**
     * Loads and parses on the calling (background) thread and returns the result.
     */
    Result load() {
        Object data = null;
        try (InputStream inputStream = dataLoader.open(fromRemote, checker)) {
            if (inputStream != null) {
                data = dataParser.parse(inputStream);
            }
        } catch (Exception e) {
            data = null;
        }
        return new Result(data != null ? 1 : 0, data);
    }
}
