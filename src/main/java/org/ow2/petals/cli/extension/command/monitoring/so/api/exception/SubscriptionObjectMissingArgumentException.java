/*
 * Reports an option given with no value, such as -n at the end of the arguments, and keeps the
 * commons-cli Option.
 */
package org.ow2.petals.cli.extension.command.monitoring.so.api.exception;

import org.apache.commons.cli.Option;
import org.ow2.petals.cli.extension.command.monitoring.so.api.SubscriptionObject;

/**
 * An option is given without its value.
 */
public class SubscriptionObjectMissingArgumentException extends SubscriptionObjectException {

    private static final long serialVersionUID = 1L;

    private final transient Option option;

    public SubscriptionObjectMissingArgumentException(final SubscriptionObject subscriptionObject,
            final Option option) {
        // option must not be null, because its key is read to build the message, for example
        // Missing argument for option: n.
        super(subscriptionObject, "Missing argument for option: " + option.getOpt(), null);
        this.option = option;
    }

    public Option getOption() {
        return this.option;
    }
}
