/*
 * Shows one medical-device detail screen: initialize sets the current family id from the stored
 * user, then picks a detail fragment by the intent's type code and loads it as the root of the
 * single container layout.
 */
package com.zenvolix.xintai.module.medDevice

import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonActivity
import com.zenvolix.xintai.entity.FallRadarDevice
import com.zenvolix.xintai.entity.MedSosDevice
import com.zenvolix.xintai.entity.SleepRadarDevice
import com.zenvolix.xintai.mmkv.UserConfigMMKV
import com.zenvolix.xintai.module.medDevice.card.MedXCardDetailFragment
import com.zenvolix.xintai.module.medDevice.fallRadar.FallRadarDetailFragment
import com.zenvolix.xintai.module.medDevice.sleepRadar.SleepRadarDetailFragment
import com.zenvolix.xintai.module.medDevice.sos.MedSoSDeviceDetailFragment

class MedDeviceInfoActivity : CommonActivity() {

	/**
	 * Read once, on first access; a missing "arg1" extra gives 0, which matches no branch in
	 * initialize, so no fragment is loaded.
	 */
	val medDeviceType by lazy {
		intent.getIntExtra("arg1", 0)
	}

	val imei by lazy {
		intent.getStringExtra("arg2")
	}

	var fallRadarDevice: FallRadarDevice? = null

	var sleepRadarDevice: SleepRadarDevice? = null

	var sosDevice: MedSosDevice? = null

	val cmdDelay = 500L

	override fun setViewLayout(): Int {
		return R.layout.activity_fragment_container
	}

	override fun initialize() {
		// Runs before any fragment loads; if no user is stored or its uid is null, the !! throws a
		// NullPointerException.
		UserConfigMMKV.currentFamilyId = UserConfigMMKV.user?.uid!!
		when (medDeviceType) {
			1 -> loadRootFragment(R.id.fragmentContainer, MedSoSDeviceDetailFragment())
			2 -> loadRootFragment(R.id.fragmentContainer, MedXCardDetailFragment())
			3 -> loadRootFragment(R.id.fragmentContainer, SleepRadarDetailFragment())
			4 -> loadRootFragment(R.id.fragmentContainer, FallRadarDetailFragment())
		}
	}

}
