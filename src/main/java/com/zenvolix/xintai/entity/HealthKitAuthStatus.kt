package com.zenvolix.xintai.entity

/**
 * status 1 is authorized; 6 and 7 ask for authorization again.
 */
data class HealthKitAuthStatus(
    val status: Int
)
