/*
 * Persists the signed-in user, as Gson JSON, and the selected family id in the MMKV store
 * "user_config". Each setter writes to storage first and then posts the value to a LiveData, so
 * screens can observe changes while getters still read storage directly.
 */
package com.zenvolix.xintai.mmkv

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.zenvolix.xintai.entity.User

object UserConfigMMKV : UserConfig {
    private val mmkv by lazy { MMKV.mmkvWithID("user_config") }
    /**
     * Seeded from storage on first access. After that, only the setters here update it.
     */
    private val userData by lazy { MutableLiveData(getUser()) }
    private val selectedFamilyIdData by lazy { MutableLiveData(getSelectedFamilyId()) }

    /**
     * Both start with the stored value and get each later change.
     */
    val liveUser: LiveData<User?> get() = userData
    val liveSelectedFamilyId: LiveData<String?> get() = selectedFamilyIdData

    override fun getUser(): User? {
        return mmkv.decodeString("user")?.let { Gson().fromJson(it, User::class.java) }
    }

    override fun setUser(user: User?) {
        mmkv.encode("user", user?.let { Gson().toJson(it) })
        // postValue hands the value to the main thread later, so this setter may run on any
        // thread. A read of liveUser.value right after it may still show the old user.
        userData.postValue(user)
    }

    override fun getSelectedFamilyId(): String? {
        return mmkv.decodeString("selectedFamilyId")
    }

    override fun setSelectedFamilyId(familyUserId: String?) {
        mmkv.encode("selectedFamilyId", familyUserId)
        selectedFamilyIdData.postValue(familyUserId)
    }

    /**
     * The family member the screens show: choosing one makes it the selected family id that
     * every reader uses.
     */
    var currentFamilyId: String?
        get() = getSelectedFamilyId()
        set(value) = setSelectedFamilyId(value)

    fun isShowingMyInfo(): Boolean {
        // True when the selected id equals the user's uid. It is also true when nothing is
        // selected and no user is stored, since both sides are then null.
        return getSelectedFamilyId() == getUser()?.uid
    }
}
