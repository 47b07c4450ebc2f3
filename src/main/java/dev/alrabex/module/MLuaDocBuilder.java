package dev.alrabex.module;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects documentation entries contributed by every {@link MLuaModule}.
 *
 * <p>Building blocks call the typed methods here from inside
 * {@link MLuaModule#contributeDocs(MLuaDocBuilder)}; the assembled entries
 * are available through {@link #entries()}.</p>
 */
public final class MLuaDocBuilder {

    /**
     * Entries are kept in the order they are added, so the output follows the order in which
     * modules call in.
     */
    private final List<DocEntry> entries = new ArrayList<>();

    /** Documents a service-namespaced API. */
    public void service(String name, String className, String desc, String filePath) {
        // Service entries leave parentClass and constants null.
        entries.add(new DocEntry(DocEntryType.SERVICE, name, className, desc, filePath));
    }

    /** Documents an object-style class. */
    public void clazz(String name, String className, String desc, String filePath, String parentClass) {
        entries.add(new DocEntry(DocEntryType.CLASS, name, className, desc, filePath, parentClass));
    }

    /** Documents an enum together with its constants. */
    public void enumDoc(String name, String className, String desc, String[][] constants) {
        // The record keeps this array as given; later changes by the caller show up in the entry.
        entries.add(new DocEntry(DocEntryType.ENUM, name, className, desc, constants));
    }

    /** Documents a data type; its class name is the same as its name. */
    public void dataType(String name, String desc, String filePath) {
        // The name is passed twice so className equals name for data types.
        entries.add(new DocEntry(DocEntryType.DATA_TYPE, name, name, desc, filePath));
    }

    /**
     * Returns the live, mutable list, so callers can change the collected entries.
     */
    public List<DocEntry> entries() {
        return entries;
    }

    public enum DocEntryType { SERVICE, CLASS, ENUM, DATA_TYPE }

    /**
     * Fields an entry type does not use stay null: enums have no filePath, and only enums carry
     * constants.
     */
    public record DocEntry(DocEntryType type, String name, String className, String desc,
                           String filePath, String parentClass, String[][] constants) {

        public DocEntry(DocEntryType type, String name, String className, String desc, String filePath) {
            this(type, name, className, desc, filePath, null, null);
        }

        public DocEntry(DocEntryType type, String name, String className, String desc,
                        String filePath, String parentClass) {
            this(type, name, className, desc, filePath, parentClass, null);
        }

        public DocEntry(DocEntryType type, String name, String className, String desc, String[][] constants) {
            this(type, name, className, desc, null, null, constants);
        }
    }
}
