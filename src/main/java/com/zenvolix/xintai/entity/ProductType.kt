/*
 * Each device family is a singleton, so families compare by identity and a when over them can be
 * exhaustive; the codes run from 1 to 6.
 */
package com.zenvolix.xintai.entity

/**
 * The family of the bound wearable; deviceTypeCode is the number the H5 pages get for it.
 */
sealed class ProductType(val deviceTypeCode: Int) {
    object FSeries : ProductType(1)
    object JiAiFSeries : ProductType(2)
    object ASeries : ProductType(3)
    object GSeries : ProductType(4)
    object HwSeries : ProductType(5)
    object WSeries : ProductType(6)
}
