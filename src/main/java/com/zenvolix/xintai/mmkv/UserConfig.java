/*
 * Declares the stored user and the selected family id, with nullable getters and setters that
 * accept null, as UserConfigMMKV implements them.
 */
package com.zenvolix.xintai.mmkv;

import androidx.annotation.Nullable;
import com.zenvolix.xintai.entity.User;

/**
 * Declared in Java so Kotlin callers can write both UserConfigMMKV.user and UserConfigMMKV.getUser().
 */
public interface UserConfig {
    @Nullable
    User getUser();

    void setUser(@Nullable User user);

    @Nullable
    String getSelectedFamilyId();

    void setSelectedFamilyId(@Nullable String familyUserId);
}
