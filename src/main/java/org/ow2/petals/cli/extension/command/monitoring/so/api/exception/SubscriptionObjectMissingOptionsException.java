/*
 * Reports the required options that commons-cli found absent, and keeps its list so callers can
 * name them.
 */
package org.ow2.petals.cli.extension.command.monitoring.so.api.exception;

import java.util.List;

import org.ow2.petals.cli.extension.command.monitoring.so.api.SubscriptionObject;

/**
 * Required options are missing.
 */
public class SubscriptionObjectMissingOptionsException extends SubscriptionObjectException {

    private static final long serialVersionUID = 1L;

    /**
     * Being transient, the list is dropped by serialization, so a deserialized copy returns null.
     */
    private final transient List<?> missingOptions;

    public SubscriptionObjectMissingOptionsException(final SubscriptionObject subscriptionObject,
            final List<?> missingOptions) {
        // The list's toString builds the message: with -n absent it reads Missing option(s): [n].
        super(subscriptionObject, "Missing option(s): " + missingOptions, null);
        this.missingOptions = missingOptions;
    }

    /**
     * @return the missing options, as given by commons-cli
     */
    public List<?> getMissingOptions() {
        return this.missingOptions;
    }
}
