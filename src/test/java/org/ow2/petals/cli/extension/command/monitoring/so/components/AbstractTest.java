/*
 * Before each test it registers two components through Container, under
 * DEFAULT_COMPONENT_IDENTIFIER and IDENTIFIER_FOR_COMPONENT_WITH_ERROR, then builds the
 * subscription object under test. After each test it unregisters both, so the next test can
 * register them again in the platform MBean server, which all tests share. Standard output and
 * standard error are captured so that tests can read the printed lines.
 */
package org.ow2.petals.cli.extension.command.monitoring.so.components;

import javax.management.JMException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.contrib.java.lang.system.SystemErrRule;
import org.junit.contrib.java.lang.system.SystemOutRule;
import org.junit.rules.TemporaryFolder;
import org.ow2.petals.cli.extension.command.monitoring.so.components.framework.AbstractMonitoredComponent;
import org.ow2.petals.cli.extension.command.monitoring.so.components.framework.AbstractMonitoredComponentTest;

import standin.Container;

/**
 * Runs each test of a subscription object against the container stand-in.
 */
public abstract class AbstractTest extends AbstractMonitoredComponentTest {

    public static final String DEFAULT_COMPONENT_IDENTIFIER = "DEFAULT_COMPONENT_IDENTIFIER";

    public static final String IDENTIFIER_FOR_COMPONENT_WITH_ERROR = "IDENTIFIER_FOR_COMPONENT_WITH_ERROR";

    /**
     * Its files are deleted after each test.
     */
    @Rule
    public final TemporaryFolder temporaryFolder = new TemporaryFolder();

    @Rule
    public final SystemOutRule systemOut = new SystemOutRule().enableLog();

    @Rule
    public final SystemErrRule systemErr = new SystemErrRule().enableLog();

    protected AbstractMonitoredComponent component;

    protected abstract AbstractMonitoredComponent buildComponent();

    @Before
    public void startContainer() throws JMException {
        // Notifications of this component carry the source defect.emitter.name and the type
        // defect.type, the values a test sees in the printed line unless mapping rules rename
        // them.
        Container.start(DEFAULT_COMPONENT_IDENTIFIER, "defect.emitter.name", "defect.type");
        Container.startWithError(IDENTIFIER_FOR_COMPONENT_WITH_ERROR);
        // It is built after the components exist and anew for each test, so its listeners map
        // starts empty.
        this.component = this.buildComponent();
    }

    @After
    public void stopContainer() throws JMException {
        // Both must be unregistered, because registering a name that is still registered throws
        // InstanceAlreadyExistsException in the next test.
        Container.stop(DEFAULT_COMPONENT_IDENTIFIER);
        Container.stop(IDENTIFIER_FOR_COMPONENT_WITH_ERROR);
    }
}
