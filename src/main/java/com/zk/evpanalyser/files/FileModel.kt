/*
 * Describes one recording by its path, its duration and its creation time in epoch milliseconds,
 * and formats that time as a day–month–year string in the device locale.
 */
package com.zk.evpanalyser.files

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class FileModel(
    val filePath: String,
    var duration: Int,
    val createdDate: Long
) {
    val createdDateString: String
        get() {
            return SimpleDateFormat(
                "dd MMM, yyyy",
                Locale.getDefault()
            ).format(Date(createdDate))
        }
}
