package com.zenvolix.xintai.mmkv;

import androidx.annotation.Nullable;
import com.zenvolix.xintai.entity.ProductType;

/**
 * Declared in Java so Kotlin callers can write both DeviceConfigMMKV.savedProductType and getSavedProductType().
 */
public interface DeviceConfig {
    @Nullable
    ProductType getSavedProductType();
}
