/*
 * An empty class: it holds nothing, and equality is identity.
 */
package com.zenvolix.xintai.entity

class JumpParams
