/*
 * Stand-in for the maker's ad data source. Only its listener type is used: it is told when the
 * ad or "hot app" data changes, which never happens here.
 */
package ads;

public interface AdManager {

    interface DataListener {
        void onDataChanged();
    }
}
