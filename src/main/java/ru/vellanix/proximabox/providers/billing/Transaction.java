/*
 * Immutable record of one billing change; the two-argument constructor, used for cancellations,
 * leaves contentId null.
 */
package ru.vellanix.proximabox.providers.billing;

import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
public class Transaction {
    String id;
    boolean isActivated;
    String contentId;

    public Transaction(String transactionId, boolean activated) {
        this(transactionId, activated, null);
    }
}
