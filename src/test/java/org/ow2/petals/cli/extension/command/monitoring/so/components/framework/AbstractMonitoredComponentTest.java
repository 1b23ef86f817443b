/*
 * Checks how AbstractMonitoredComponent.getEmittableDefects combines the static
 * CDK_EMITTABLE_DEFECTS array with whatever a subclass returns from getDedicatedEmittableDefects.
 * Each test builds an anonymous subclass whose name and description are null and which differs
 * only in the dedicated list it returns: null, empty, or one defect. The expected value is read
 * from the private static array through ReflectionHelper, so the tests follow that array's content
 * rather than copying it.
 */
package org.ow2.petals.cli.extension.command.monitoring.so.components.framework;

import com.ebmwebsourcing.easycommons.lang.reflect.ReflectionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.ow2.petals.cli.extension.command.monitoring.so.api.EmittableDefect;
import org.ow2.petals.cli.extension.command.monitoring.so.api.SubscriptionObject;

/**
 * Every test builds its own component inline, so the class needs no shared fixture or setup.
 */
public abstract class AbstractMonitoredComponentTest {

    @Test
    public void testGetEmittableDefects_NullDedicatedDefects() {
        final SubscriptionObject so = new AbstractMonitoredComponent() {

            @Override
            public String getName() {
                return null;
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public List<EmittableDefect> getDedicatedEmittableDefects() {
                return null;
            }
        };

        // A null dedicated list must give just the CDK defects; passing null as the instance reads
        // the static field, and List.equals compares both elements and order.
        Assert.assertEquals("unexpected sub-functions",
                Arrays.asList((EmittableDefect[]) ReflectionHelper.getPrivateFieldValue(AbstractMonitoredComponent.class,
                        null, "CDK_EMITTABLE_DEFECTS")), so.getEmittableDefects());
    }

    @Test
    public void testGetEmittableDefects_EmptyDedicatedDefects() {
        final SubscriptionObject so = new AbstractMonitoredComponent() {

            @Override
            public String getName() {
                return null;
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public List<EmittableDefect> getDedicatedEmittableDefects() {
                return Collections.emptyList();
            }
        };
        // An empty dedicated list must give the same result as null: nothing is appended after the
        // CDK defects.
        Assert.assertEquals("unexpected sub-functions",
                Arrays.asList((EmittableDefect[]) ReflectionHelper.getPrivateFieldValue(AbstractMonitoredComponent.class,
                        null, "CDK_EMITTABLE_DEFECTS")), so.getEmittableDefects());
    }

    @Test
    public void testGetEmittableDefects_DedicatedDefects() {
        final EmittableDefect dedicatedEmittableDefect = new EmittableDefect() {

            @Override
            public String getName() {
                return null;
            }

            @Override
            public String getDescription() {
                return null;
            }
        };

        final SubscriptionObject so = new AbstractMonitoredComponent() {

            @Override
            public String getName() {
                return null;
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public List<EmittableDefect> getDedicatedEmittableDefects() {
                return Arrays.asList(dedicatedEmittableDefect);
            }
        };
        // Expected order is all CDK defects first and the dedicated one last; for example a CDK
        // array of three entries gives a four-element list whose last element is
        // dedicatedEmittableDefect.
        final List<EmittableDefect> expectedEmittableDefects = new ArrayList<EmittableDefect>();
        expectedEmittableDefects.addAll(Arrays.asList((EmittableDefect[]) ReflectionHelper.getPrivateFieldValue(AbstractMonitoredComponent.class,
                null, "CDK_EMITTABLE_DEFECTS")));
        expectedEmittableDefects.add(dedicatedEmittableDefect);
        Assert.assertEquals("unexpected sub-functions", expectedEmittableDefects, so.getEmittableDefects());
    }
}
