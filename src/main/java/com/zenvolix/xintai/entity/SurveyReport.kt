/*
 * Holds one survey report; its init block parses pdfJson into pdfInfoList.
 */
package com.zenvolix.xintai.entity

import com.google.gson.JsonParser
import com.jstudio.jkit.JsonKit

data class SurveyReport(
    val duid:String?,
    val isInterpret:Int,
    val pictures:String?,
    val remarks:String?,
    val uploadTime:String?,
    val pdfJson:String?,
    val pdfBodyList: List<PdfBody>?,
    val explainList:List<SurveyReportItem>,
){
    data class PdfItem(
        val pdfUrl:String,
        val fileName:String
    )
    val pdfInfoList : List<PdfItem>?
    init {
        /**
         * A null pdfJson leaves pdfInfoList null; otherwise every array element becomes one
         * PdfItem, in order.
         */
        pdfInfoList = pdfJson?.let {
            // Throws if pdfJson is not valid JSON or not an array.
            val jsonArray = JsonParser.parseString(it).asJsonArray
            mutableListOf<PdfItem>().also { list ->
                jsonArray.forEach {
                    list.add(JsonKit.getInstance().fromJson<PdfItem>(it,PdfItem::class.java))
                }
            }
        }
    }
}
