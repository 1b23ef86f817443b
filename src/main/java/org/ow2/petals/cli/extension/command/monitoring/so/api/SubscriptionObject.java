/*
 * Contract between the command-line tool and one monitored object: it lists what the object can
 * emit, and starts or stops listening from option words.
 */
package org.ow2.petals.cli.extension.command.monitoring.so.api;

import java.util.List;

import org.ow2.petals.cli.extension.command.monitoring.so.api.exception.SubscriptionObjectException;

/**
 * An object of the monitoring command to whose defects a user can subscribe. The command-line tool
 * calls {@link #subscribe(String[])} and {@link #unsubscribe(String[])} with the user's options.
 */
public interface SubscriptionObject {

    String getName();

    String getDescription();

    List<EmittableDefect> getEmittableDefects();

    /**
     * args are option words such as -n myComponent; AbstractMonitoredComponent reports bad ones as
     * subclasses of SubscriptionObjectException.
     */
    void subscribe(String[] args) throws SubscriptionObjectException;

    void unsubscribe(String[] args) throws SubscriptionObjectException;
}
