package com.zk.evpanalyser.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File

object UriUtils {
    /**
     * A file Uri gives its own path; anything else (a picker's content Uri) is copied into the
     * cache, and the copy's path is given, since MediaPlayer reads a path.
     */
    fun getPathFromUri(context: Context, uri: Uri?): String {
        if (uri == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri?.path ?: ""
        val copy = File(context.cacheDir, "picked_audio")
        context.contentResolver.openInputStream(uri)?.use { input ->
            copy.outputStream().use { input.copyTo(it) }
        }
        return copy.path
    }
}
