// Stand-in for the RxHttp library (not served here): the display name of a content or file Uri.
package rxhttp.wrapper.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

object UriUtil {
    fun displayName(uri: Uri, context: Context): String? =
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
        } else {
            uri.lastPathSegment
        }
}
