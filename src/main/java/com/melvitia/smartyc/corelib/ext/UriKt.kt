/*
 * Resolves a file or content uri to a file-system path, branching on scheme and SDK level. File
 * uris return their own path, and pre-KitKat content uris are queried for the DATA column. On
 * KitKat and later, document uris are decoded from their document id by provider, with ImageUtil
 * recognising providers and reading DATA rows. Anything unmatched yields null.
 */
package com.melvitia.smartyc.corelib.ext

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import com.yzq.zxinglibrary.decode.ImageUtil

/**
 * Resolves a file or content uri to a file system path, or null if it cannot be resolved.
 */
fun Uri.toPath(context: Context): String? {
    if (("file") == scheme) return path
    if (("content") == scheme && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        // A null cursor gives null. Otherwise the cursor is closed before returning the first
        // row's DATA value, or null when there is no row.
        val cursor = context.contentResolver.query(this, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)
        cursor?.run {
            var data: String? = null
            if (moveToFirst()) {
                val index = getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)
                if (index > -1) {
                    data = getString(index)
                }
            }
            close()
            return data
        }
        return null
    }
    if (("content") == scheme && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, this)) {
        val docId: String
        if (ImageUtil.isExternalStorageDocument(this)) {
            docId = DocumentsContract.getDocumentId(this)
            // Ids take the form volume:relative path, e.g. primary:Download/a.apk maps to the
            // external storage directory plus /Download/a.apk. Other volumes fall through to null.
            val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val type = split[0]

            if ("primary".equals(type, ignoreCase = true)) {
                return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
            }
        } else if (ImageUtil.isDownloadsDocument(this)) {

            val id = DocumentsContract.getDocumentId(this)
            // A document id that parses as a Long becomes the row id appended to the public
            // downloads uri; a prefixed one ("raw:", "msf:") gives null.
            val contentUri = ContentUris.withAppendedId(
                    (Uri.parse("content://downloads/public_downloads")), id.toLongOrNull() ?: return null)

            return ImageUtil.getDataColumn(context, contentUri, null, null)
        } else if (ImageUtil.isMediaDocument(this)) {
            val docId = DocumentsContract.getDocumentId(this)
            // The part before the colon picks the image, video or audio table, and the part after
            // is the row id matched through _ID=?. Any other type passes a null contentUri on.
            val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val type = split[0]

            var contentUri: Uri? = null
            if ("image" == type) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else if ("video" == type) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            } else if ("audio" == type) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            }

            val selection = MediaStore.Images.ImageColumns._ID + "=?"
            val selectionArgs = arrayOf(split[1])

            return ImageUtil.getDataColumn(context, contentUri, selection, selectionArgs)
        }
    }
    // Reached for content uris that are not document uris and for any provider not matched above.
    return null
}
