/*
 * Tags an untyped object as either ITEM (0) or SECTION (1). Readers must cast object according to
 * type. Both fields are final, so the tag cannot change after construction.
 */
package com.ralrinex.piyue.history.bean;

import java.io.Serializable;

public class PinnedBean implements Serializable {
    private static final long serialVersionUID = 417540698390714315L;
    public static final int ITEM = 0;
    public static final int SECTION = 1;

    public final int type;
    public final Object object;

    public PinnedBean(int type, Object object) {
        this.type = type;
        this.object = object;
    }
}
