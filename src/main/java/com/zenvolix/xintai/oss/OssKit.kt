/*
 * Names and uploads files for object storage. The folder helpers build per-user key prefixes, and
 * the name helpers append a millisecond timestamp. uploadFile posts a file's bytes to the API
 * server as Base64 inside JSON. uploadFiles calls uploadFile in sequence and stops at the first
 * failure.
 */
package com.zenvolix.xintai.oss

import android.util.Base64
import com.zenvolix.xintai.network.ResultBodyParser
import com.zenvolix.xintai.network.postRequest
import java.io.File
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import rxhttp.toParser

/**
 * Stores files as objects under folder + name, uploaded through the API server; callers prefix the
 * returned object keys with the storage host.
 */
object OssKit {
    fun genFeedbackPicFolder(uid: String): String = "feedback/$uid/"

    /**
     * The name is the uid, an underscore, the current time in milliseconds and ext, which must
     * include its dot; for example, "u1" and ".jpg" give "u1_<ms>.jpg". Two calls in the same
     * millisecond produce the same name.
     */
    fun feedbackPicName(uid: String, ext: String): String = "${uid}_${System.currentTimeMillis()}$ext"

    fun genSurveyReportPicFolder(uid: String): String = "surveyReport/$uid/picture/"

    fun surveyReportPicName(uid: String, ext: String): String = "${uid}_${System.currentTimeMillis()}$ext"

    fun genSurveyReportPdfFolder(uid: String): String = "surveyReport/$uid/pdf/"

    /**
     * Uploads the file and returns its object key, or null when the upload fails; onProgress gets
     * 100 once it is stored.
     */
    @OptIn(ExperimentalStdlibApi::class)
    suspend fun uploadFile(folder: String, fileName: String, localPath: String, onProgress: (Int) -> Unit): String? {
        val objectKey = folder + fileName
        return runCatching {
            // The whole file is read into memory and encoded without line breaks, so the text is
            // about four thirds the file's size.
            val content = Base64.encodeToString(File(localPath).readBytes(), Base64.NO_WRAP)
            // The answer's data is ignored and only an OK code counts. Any failure, such as an
            // unreadable file, a network error or a non-OK code, turns into null through
            // runCatching.
            postRequest("/tool/aliyun/upload", hashMapOf("objectKey" to objectKey, "content" to content))
                .toParser(ResultBodyParser<Any>(typeOf<Any>().javaType)).await()
            // Progress jumps straight to 100; no intermediate values are reported.
            onProgress(100)
            objectKey
        }.getOrNull()
    }

    /**
     * Uploads the files one by one, each name prefixed by its index; null when any upload fails.
     * onProgress gets the percentage of files done.
     */
    suspend fun uploadFiles(folder: String, fileName: String, localPaths: MutableList<String>, onProgress: (Int) -> Unit): List<String>? {
        // Uploads run one after another in list order. At the first failure the non-local return
        // gives null and drops the keys already uploaded. An empty list returns an empty list with
        // no progress calls.
        return localPaths.mapIndexed { index, path ->
            val objectKey = uploadFile(folder, "${index}_$fileName", path) {} ?: return null
            // With 3 files this reports 33, 66 and 100, because integer division rounds down
            // (100/3 = 33, 200/3 = 66, 300/3 = 100).
            onProgress((index + 1) * 100 / localPaths.size)
            objectKey
        }
    }
}
