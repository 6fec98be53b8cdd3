/*
 * Holds a policy record's id and string fields, each defaulting to empty, and its toString prints
 * only pageUrl.
 */
package com.seltarix.sound.zsix.entity

class PolicyInfoObjModel() {
    var id = 0

    var privUid = ""

    var privContent = ""

    var channelId = ""

    var channelName = ""

    var channelType = ""

    var pageUrl = ""

    var createDate = ""

    override fun toString(): String {
        return "PolicyInfoObjModel(pageUrl='$pageUrl')"
    }
}
