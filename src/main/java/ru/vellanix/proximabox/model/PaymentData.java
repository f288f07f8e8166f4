/*
 * Read-only record with a success flag, an integer amount, order and session identifiers, a
 * session type and two URLs, given getters, equality and toString by Lombok.
 */
package ru.vellanix.proximabox.model;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public final class PaymentData implements Serializable {
    private boolean success;
    private int amount;
    private String orderId;
    private String sessionId;
    private String sessionType;
    private String url;
    private String successUrl;
}
