/*
 * Thrown by AbstractMonitoredComponent for leftover words, for an unknown option, or for -t given
 * to unsubscribe.
 */
package org.ow2.petals.cli.extension.command.monitoring.so.api.exception;

import org.ow2.petals.cli.extension.command.monitoring.so.api.SubscriptionObject;

/**
 * Unexpected arguments or options, or options that cannot be used together.
 */
public class SubscriptionObjectBadArgumentNumberException extends SubscriptionObjectException {

    private static final long serialVersionUID = 1L;

    /**
     * cause is null when the code itself detects the problem, and is the commons-cli
     * ParseException otherwise.
     */
    public SubscriptionObjectBadArgumentNumberException(final SubscriptionObject subscriptionObject,
            final Throwable cause) {
        super(subscriptionObject, "Bad number of arguments or incompatible arguments", cause);
    }
}
