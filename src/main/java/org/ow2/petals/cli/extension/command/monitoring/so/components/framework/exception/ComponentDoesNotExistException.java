/*
 * Reports, from AbstractMonitoredComponent.lookUp, an identifier whose component name is not
 * registered in the MBean server, and keeps that identifier for callers.
 */
package org.ow2.petals.cli.extension.command.monitoring.so.components.framework.exception;

import org.ow2.petals.cli.extension.command.monitoring.so.api.SubscriptionObject;
import org.ow2.petals.cli.extension.command.monitoring.so.api.exception.SubscriptionObjectException;

/**
 * No component is known under the given identifier.
 */
public class ComponentDoesNotExistException extends SubscriptionObjectException {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike the subscription object of the superclass, this field is not transient, so it
     * survives serialization.
     */
    private final String componentIdentifier;

    public ComponentDoesNotExistException(final SubscriptionObject subscriptionObject,
            final String componentIdentifier) {
        // For example, the identifier foo gives the message The component 'foo' does not exist;
        // the cause is always null.
        super(subscriptionObject, "The component '" + componentIdentifier + "' does not exist", null);
        this.componentIdentifier = componentIdentifier;
    }

    public String getComponentIdentifier() {
        return this.componentIdentifier;
    }
}
