/*
 * Copies the caller's map and drops null values, so readers of mutableExtendInfoMap never see
 * null.
 */
package com.teldafen.mobile.meipai.fansclub.event

/**
 * Asks the live room to open its fans-club sheet for the anchor in extendInfoMap (the
 * FansClubMgr.PARAM_* keys). Entries without a value are left out.
 */
class FansClubOpenDialogEvent(val isOpen: Boolean, extendInfoMap: Map<String, Any?>) {
    val mutableExtendInfoMap: MutableMap<String, Any> = HashMap()

    init {
        // For example, {a=1, b=null} becomes {a=1}.
        for ((key, value) in extendInfoMap) if (value != null) mutableExtendInfoMap[key] = value
    }
}
