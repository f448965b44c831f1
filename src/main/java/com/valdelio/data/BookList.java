/*
 * Holds four string fields of one list entry and can be Java-serialized, for example to pass a
 * whole entry along in one piece.
 */
package com.valdelio.data;

import java.io.Serializable;

public class BookList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String ids;
    private String names;
    private String obookids;
    private String flags;

    /**
     * Arguments come in the order id, obookid, name, flag, which differs from the field order, so
     * callers must match this order and not the declarations.
     */
    public BookList(String id, String obookid, String name, String flag) {
        this.ids = id;
        this.obookids = obookid;
        this.names = name;
        this.flags = flag;
    }

    public String getId() {
        return ids;
    }

    public void setId(String id) {
        this.ids = id;
    }

    public String getObookid() {
        return obookids;
    }

    public void setObookid(String obookid) {
        this.obookids = obookid;
    }

    public String getName() {
        return names;
    }

    public void setName(String name) {
        this.names = name;
    }

    public String getFlag() {
        return flags;
    }

    public void setFlag(String flag) {
        this.flags = flag;
    }
}
