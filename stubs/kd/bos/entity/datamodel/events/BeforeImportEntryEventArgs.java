/*
 * Stand-in of the host platform: before the rows of an entry import are added. The source holds
 * the rows by entry key (a plug-in may drop some); the entry data map holds each entry's import
 * logger first.
 */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class BeforeImportEntryEventArgs extends EventObject {

    private final Map<String, List<Object>> entryDataMap;

    public BeforeImportEntryEventArgs(Object source, Map<String, List<Object>> entryDataMap) {
        super(source);
        this.entryDataMap = entryDataMap;
    }

    public Map<String, List<Object>> getEntryDataMap() {
        return entryDataMap;
    }
}
