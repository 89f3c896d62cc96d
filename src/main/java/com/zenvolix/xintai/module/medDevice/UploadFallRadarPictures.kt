/*
 * Builds a comma-separated list of picture URLs from the adapter, uploading local images first,
 * then passes it to modifyAddress or bindDevice depending on the hosting activity. Pictures are
 * handled one at a time in list order, each upload suspending on the IO dispatcher.
 */
package com.zenvolix.xintai.module.medDevice

import android.net.Uri
import com.zenvolix.xintai.common.GlobalVar
import com.zenvolix.xintai.module.medDevice.bind.MedDeviceBindActivity
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.oss.OssKit
import com.jstudio.jkit.FileKit
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RadarAddressSetFragment.uploadFallRadarPictures() {
    val sb = StringBuilder()
    // Fake entries and entries without an object key are skipped; a null collection leaves the
    // list empty.
    fallRadarPicAdapter.collection?.filter {
        !it.isFake && !it.objectKey.isNullOrEmpty()
    }?.forEach {
        // Web addresses are already uploaded; the others are local URIs that get uploaded first
        if (it.objectKey?.startsWith("http") == true) {
            sb.append(if (sb.isEmpty()) it.objectKey else "," + it.objectKey)
        } else {
            val objectKey = withContext(Dispatchers.IO) {
                // Every local picture is copied to the same cache file, which works because
                // uploads run one after another.
                val tempFile = File(GlobalVar.obtain().imgCachePath, "tempFallRadarAddress.jpg")
                FileKit.copyFileFromUri(supportActivity, Uri.parse(it.objectKey!!), tempFile)
                OssKit.uploadFile(
                    OssKit.genFeedbackPicFolder(UserConfigMMKV.user!!.uid),
                    OssKit.feedbackPicName(UserConfigMMKV.user!!.uid, ".jpg"),
                    tempFile.absolutePath
                ) {}
            }
            val fileUrl = "https://radar-pictures.example/${objectKey}"
            sb.append(if (sb.isEmpty()) fileUrl else ",$fileUrl")
        }
    }
    // If the activity is neither type, the built list is discarded.
    if (supportActivity is MedDeviceInfoActivity) {
        modifyAddress(sb.toString())
    } else if (supportActivity is MedDeviceBindActivity) {
        bindDevice(sb.toString())
    }
}
