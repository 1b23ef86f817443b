/*
 * Gives the generic CDK subscription object its name and description and adds no defects of its
 * own, so getEmittableDefects returns only cdk.exchange.failure. All option handling and listening
 * come from AbstractMonitoredComponent.
 */
package org.ow2.petals.cli.extension.command.monitoring.so.components.framework;

import java.util.Collections;
import java.util.List;

import org.ow2.petals.cli.extension.command.monitoring.so.api.EmittableDefect;

/**
 * Subscription object of any CDK-based component: it emits the CDK defects only.
 */
public class CdkBasedComponent extends AbstractMonitoredComponent {

    @Override
    public String getName() {
        return "cdk-component";
    }

    @Override
    public String getDescription() {
        return "Defects of a component built on the component development kit (CDK)";
    }

    @Override
    protected List<EmittableDefect> getDedicatedEmittableDefects() {
        // An empty list has the same effect as null here: only the CDK defects are listed.
        return Collections.emptyList();
    }
}
