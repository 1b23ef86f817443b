/*
 * Base of every failure a subscription object reports; it carries that object so a caller can tell
 * which one failed.
 */
package org.ow2.petals.cli.extension.command.monitoring.so.api.exception;

import org.ow2.petals.cli.extension.command.monitoring.so.api.SubscriptionObject;

/**
 * A failure of a subscription object.
 */
public class SubscriptionObjectException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Being transient, it is dropped by serialization, so getSubscriptionObject returns null on a
     * deserialized copy.
     */
    private final transient SubscriptionObject subscriptionObject;

    public SubscriptionObjectException(final SubscriptionObject subscriptionObject, final String message,
            final Throwable cause) {
        super(message, cause);
        this.subscriptionObject = subscriptionObject;
    }

    public SubscriptionObject getSubscriptionObject() {
        return this.subscriptionObject;
    }
}
