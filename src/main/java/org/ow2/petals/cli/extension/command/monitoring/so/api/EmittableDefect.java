/*
 * Names and describes one kind of defect; AbstractMonitoredComponent lists these in
 * getEmittableDefects.
 */
package org.ow2.petals.cli.extension.command.monitoring.so.api;

/**
 * A defect that a monitored object can emit.
 */
public interface EmittableDefect {

    /**
     * @return the name of the defect, that is the type carried by its notifications
     */
    String getName();

    String getDescription();
}
