/*
 * Carries no data; as a plain class, two instances are equal only when they are the same object.
 */
package com.zenvolix.xintai.entity

class CVDResult
