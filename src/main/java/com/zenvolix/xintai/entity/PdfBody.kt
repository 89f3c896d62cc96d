/*
 * No properties; instances can be told apart only by identity.
 */
package com.zenvolix.xintai.entity

class PdfBody
