package com.fendario.android.lib.cityguide.constants;

import com.fendario.android.lib.cityguide.services.thrift.gen.TypeOfVisit;

import java.util.HashMap;
import java.util.Map;

public abstract class UserReviewConst {

    /**
     * A review's visit type, as stored upper-cased (the TypeOfVisit names), to the server's value.
     */
    public static final Map<String, TypeOfVisit> TYPE_OF_VISIT_MAP = new HashMap<String, TypeOfVisit>();

    static {
        // Keys are the exact enum constant names, so lookups are case-sensitive. A name that is
        // not a constant gets null.
        for (TypeOfVisit typeOfVisit : TypeOfVisit.values()) {
            TYPE_OF_VISIT_MAP.put(typeOfVisit.name(), typeOfVisit);
        }
    }
}
