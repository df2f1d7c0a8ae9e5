/*
 * Gathers file and intent helpers around one recordings folder in the app's private files. They
 * create the folder, list its files newest first, read and delete them, and share one as a
 * FileProvider content Uri. The rest show toasts, give a short vibration, mail the log LogUtils
 * gathers and open the app's store page. Every recording path comes from RECORDING_PATH, so shared
 * files have to sit under it.
 */
package com.zk.evpanalyser.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Vibrator
import android.widget.Toast
import androidx.core.content.FileProvider
import com.zk.evpanalyser.R
import com.zk.evpanalyser.files.FileModel
import java.io.File
import java.io.IOException
import java.io.InputStream

object Helper {
    /** The folder of the recordings, in the app's own files; the FileProvider shares from it. */
    fun RECORDING_PATH(context: Context): String = File(context.filesDir, "recordings").path

    /**
     * True when the folder already exists or is made now; false when a plain file holds the name
     * or mkdirs fails.
     */
    fun createRecordingFolder(context: Context): Boolean =
        File(RECORDING_PATH(context)).let { it.isDirectory || it.mkdirs() }

    /** The recordings, newest first. */
    fun allRecordings(context: Context): ArrayList<FileModel> =
        File(RECORDING_PATH(context)).listFiles().orEmpty().sortedByDescending { it.lastModified() }
            .mapTo(ArrayList()) { FileModel(it.path, 0, it.lastModified()) }

    /**
     * Reads the whole stream into memory, and use closes it even on failure; an IOException is
     * logged and turns into null, which callers must handle.
     */
    fun convertStreamToByteArray(stream: InputStream): ByteArray? =
        try {
            stream.use { it.readBytes() }
        } catch (e: IOException) {
            LogUtils.d("could not read a recording: ${e.message}")
            null
        }

    /**
     * File.delete returns false, without throwing, when the file is missing or cannot be removed.
     */
    fun deleteFile(path: String) = File(path).delete()

    fun makeToast(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

    /**
     * The one-argument vibrate is deprecated, and the annotation silences that warning; the buzz
     * lasts 50 ms.
     */
    @Suppress("DEPRECATION")
    fun makeHepticFeedback(context: Context) = (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(50)

    fun shareRecording(context: Context, path: String) {
        // The authority is the package name plus .provider and must match a FileProvider declared
        // with it. The file must lie under one of that provider's shared folders, or getUriForFile
        // throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", File(path))
        // The read grant lets the receiving app open the content Uri without any access to the
        // app's private files.
        val intent = Intent(Intent.ACTION_SEND).setType("audio/*").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "Share recording"))
    }

    /** Mails what LogUtils logged in this run. */
    fun sendEmail(context: Context) {
        // The message/rfc822 type limits the chooser to mail apps.
        val intent = Intent(Intent.ACTION_SEND).setType("message/rfc822")
            .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " logs")
            .putExtra(Intent.EXTRA_TEXT, LogUtils.logs.toString())
        context.startActivity(Intent.createChooser(intent, "Send logs"))
    }

    /** The app's page in the store, where the promotion dialog sends the user. */
    fun openLink(activity: Activity) = activity.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName))
    )
}
