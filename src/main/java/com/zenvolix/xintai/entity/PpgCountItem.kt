/*
 * Declares no fields, so an instance carries only its type and identity.
 */
package com.zenvolix.xintai.entity

class PpgCountItem
