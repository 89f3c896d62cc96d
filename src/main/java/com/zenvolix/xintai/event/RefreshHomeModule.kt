/*
 * Carries nothing; receiving this type is the whole signal.
 */
package com.zenvolix.xintai.event

class RefreshHomeModule
