/*
 * A marker event with no data: its type alone is the message.
 */
package com.zenvolix.xintai.event

class FreeMemberGiveEvent
