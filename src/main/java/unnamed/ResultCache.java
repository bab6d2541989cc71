/*
 * Store whose entries sit in an insertion-ordered LinkedHashMap.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class ResultCache extends BaseStore {

    public final LinkedHashMap entries = new LinkedHashMap();
}
