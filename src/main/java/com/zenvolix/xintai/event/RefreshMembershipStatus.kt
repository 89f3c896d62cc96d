/*
 * A data-free event whose class alone tells the receiver what happened.
 */
package com.zenvolix.xintai.event

class RefreshMembershipStatus
