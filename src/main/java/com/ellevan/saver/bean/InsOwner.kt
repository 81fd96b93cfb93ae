/*
 * Serializable record of an owner's id, type name, profile link and names.
 */
package com.ellevan.saver.bean

import java.io.Serializable

data class InsOwner(
    var id: String,
    var typeName: String,
    var profileUrl: String,
    var userName: String,
    var fullName: String
) : Serializable
