/*
 * Holds a response code, message and nested policy object, all with non-null defaults.
 */
package com.seltarix.sound.zsix.entity

class PolicyInfoModel {
    var code = 0

    var msg = ""

    var obj = PolicyInfoObjModel()

    override fun toString(): String {
        return "PolicyInfoModel(code=$code, msg='$msg', obj=$obj)"
    }
}
