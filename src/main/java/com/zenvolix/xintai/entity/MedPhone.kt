/*
 * Pairs an integer id with a phone number string; neither can be null.
 */
package com.zenvolix.xintai.entity

data class MedPhone(val id: Int, val phone: String)
