/*
 * Stand-in for the parser base of the maker's remote "online config" library: a subclass turns
 * the config stream (bundled or downloaded) into its config object. The remote fetch itself is
 * not available.
 */
package onlineconfig;

import java.io.InputStream;

public abstract class ConfigParser {

    /**
     * Reads the whole config from the stream; null when the stream holds no config.
     */
    protected abstract Object parse(InputStream inputStream) throws Exception;
}
