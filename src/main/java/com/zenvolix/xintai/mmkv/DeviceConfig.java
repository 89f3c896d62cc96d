/*
 * Gives callers one public getter for the saved product type, which each subclass supplies through
 * findSavedProductType and which is worked out again on every call rather than kept.
 */
package com.zenvolix.xintai.mmkv;

import com.zenvolix.xintai.entity.ProductType;

/**
 * Declared in Java so Kotlin callers can write both DeviceConfigMMKV.savedProductType and getSavedProductType();
 * its platform type lets a `when` over the product types leave out the null case.
 */
public abstract class DeviceConfig {
    public ProductType getSavedProductType() {
        return findSavedProductType();
    }

    protected abstract ProductType findSavedProductType();
}
