package com.melsanix.qrules.rom;

/**
 * A reference to another entity of the ruleset by its name, type and guid,
 * e.g. the rule that an apply rule task action applies. The types in use are
 * "rule", "ruleset", "decision", "task" and "flow".
 */
public class EntityRef extends AbstractROMObject {

    private String name;
    private String type;
    private String guid;

    /**
     * Leaves name, type and guid null until they are set.
     */
    public EntityRef() {
    }

    public EntityRef(String name, String type, String guid) {
        this.name = name;
        this.type = type;
        this.guid = guid;
    }

    public void doRecursive(RecursiveOperation op) {
        op.operateOnEntityRef(this);
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Writes "type name", e.g. "rule Discount". With no type only the name is written, and a null
     * name is written as "null".
     */
    public String toString() {
        return new StringBuffer(type == null ? "" : type + " ").append(name).toString();
    }
}
