/*
 * A type with no properties; its instances compare by identity only.
 */
package com.zenvolix.xintai.entity

class FootPrintList
