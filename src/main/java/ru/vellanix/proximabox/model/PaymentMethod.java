/*
 * Serializable record with an id, a cost string and a platform.
 */
package ru.vellanix.proximabox.model;

import java.io.Serializable;

import lombok.Getter;

public final class PaymentMethod implements Serializable {
    @Getter private int id;
    @Getter private String cost;
    private String platform_id;
    @Getter private PaymentPlatform platform;

    /**
     * Exposes the platform_id field under the name getProductId.
     */
    public String getProductId() {
        return platform_id;
    }
}
