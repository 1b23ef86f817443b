/*
 * Drives CdkBasedComponent's subscribe and unsubscribe commands with command-line style argument
 * arrays, and checks both the exceptions thrown and the Nagios commands printed on standard
 * output. The component, a temporary folder and the captured stdout and stderr come from
 * AbstractTest. Failure tests run the command inside try, check the exception's message, option,
 * identifier or subscription object, and rethrow it so that the expected attribute of @Test still
 * decides the outcome; a call that throws nothing fails the test. Success tests subscribe, wait
 * 750 ms for a defect, unsubscribe, then match the captured output.
 */
package org.ow2.petals.cli.extension.command.monitoring.so.components.framework;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;
import org.ow2.petals.cli.extension.command.monitoring.so.api.exception.SubscriptionObjectBadArgumentNumberException;
import org.ow2.petals.cli.extension.command.monitoring.so.api.exception.SubscriptionObjectException;
import org.ow2.petals.cli.extension.command.monitoring.so.api.exception.SubscriptionObjectMissingArgumentException;
import org.ow2.petals.cli.extension.command.monitoring.so.api.exception.SubscriptionObjectMissingOptionsException;
import org.ow2.petals.cli.extension.command.monitoring.so.components.AbstractTest;
import org.ow2.petals.cli.extension.command.monitoring.so.components.framework.exception.ComponentDoesNotExistException;

public class CdkBasedComponentTest extends AbstractTest {

    /**
     * Each call returns a new CdkBasedComponent as the object under test.
     */
    @Override
    protected AbstractMonitoredComponent buildComponent() {
        return new CdkBasedComponent();
    }

    @Test(expected = SubscriptionObjectMissingOptionsException.class)
    public void testSubscribe_Arguments_00() throws SubscriptionObjectMissingArgumentException,
            SubscriptionObjectBadArgumentNumberException, SubscriptionObjectException {
        try {
            component.subscribe(new String[] {});
        } catch (SubscriptionObjectMissingOptionsException e) {
            // With no arguments the message must start with the missing-options label, and exactly
            // one option may be reported missing.
            Assert.assertTrue("Error label is missing.", e.getMessage().startsWith("Missing option(s)"));

            final List<?> missingOptions = e.getMissingOptions();
            Assert.assertEquals("More than one missing options", 1, missingOptions.size());
            throw e;
        }
    }

    @Test(expected = SubscriptionObjectBadArgumentNumberException.class)
    public void testSubscribe_Arguments_01() throws SubscriptionObjectMissingArgumentException,
            SubscriptionObjectBadArgumentNumberException, SubscriptionObjectException {
        try {
            // An unknown option such as -z is reported as a bad number or mix of arguments, not as
            // a missing option.
            component.subscribe(new String[] { "-z" });
        } catch (SubscriptionObjectBadArgumentNumberException e) {
            Assert.assertTrue("Error label is missing.",
                    e.getMessage().startsWith("Bad number of arguments or incompatible arguments"));
            throw e;
        }
    }

    @Test(expected = SubscriptionObjectMissingArgumentException.class)
    public void testSubscribe_Arguments_02() throws SubscriptionObjectException {
        try {
            // -n is given without its identifier, so the exception must name option n and carry
            // this component as its subscription object.
            component.subscribe(new String[] { "-n" });
        } catch (SubscriptionObjectMissingArgumentException e) {
            Assert.assertEquals("Unexpected subscription object", component.getName(),
                    e.getSubscriptionObject().getName());
            Assert.assertEquals("Unexpected option", "n", e.getOption().getOpt());
            throw e;
        }
    }

    @Test(expected = SubscriptionObjectMissingArgumentException.class)
    public void testSubscribe_Arguments_03() throws SubscriptionObjectException {
        try {
            // -n is complete here, so only the trailing -t, which lacks its value, may be
            // reported.
            component.subscribe(new String[] { "-n", "DEFAULT_COMPONENT_IDENTIFIER", "-t" });
        } catch (SubscriptionObjectMissingArgumentException e) {
            Assert.assertEquals("Unexpected subscription object", component.getName(),
                    e.getSubscriptionObject().getName());
            Assert.assertEquals("Unexpected option", "t", e.getOption().getOpt());
            throw e;
        }
    }

    /**
     * JUnit's expected also accepts subclasses, so any SubscriptionObjectException subtype passes
     * as long as the checks in the catch hold.
     */
    @Test(expected = SubscriptionObjectException.class)
    public void testSubscribe_Arguments_04() throws SubscriptionObjectException {
        final String inexistingFile = "inexisting-file";

        try {
            // A -t value that names no existing file must raise an exception whose message
            // includes that name.
            component.subscribe(new String[] { "-n", "DEFAULT_COMPONENT_IDENTIFIER", "-t", inexistingFile });
        } catch (SubscriptionObjectException e) {
            Assert.assertEquals("Unexpected subscription object", component.getName(),
                    e.getSubscriptionObject().getName());
            Assert.assertTrue("Unexpected inexisting file in message", e.getMessage().contains(inexistingFile));
            throw e;
        }
    }

    @Test(expected = ComponentDoesNotExistException.class)
    public void testSubscribe_00() throws SubscriptionObjectException {
        final String expecteComponentIdentifier = "IDENTIFIER_FOR_AN_UNEXISTING_COMPONENT";
        try {
            // An identifier with no matching component must raise ComponentDoesNotExistException
            // carrying that exact identifier.
            component.subscribe(new String[] { "-n", expecteComponentIdentifier });
        } catch (ComponentDoesNotExistException e) {
            Assert.assertEquals("Unexpected BC SOAP identifier", expecteComponentIdentifier, e.getComponentIdentifier());
            Assert.assertEquals("Unexpected subscription object", component.getName(),
                    e.getSubscriptionObject().getName());
            throw e;
        }
    }

    @Test(expected = SubscriptionObjectException.class)
    public void testSubscribe_01() throws SubscriptionObjectException {
        try {
            // This identifier must make subscribe fail with an exception tied to this component;
            // the exact subtype is not checked.
            component.subscribe(new String[] { "-n", "IDENTIFIER_FOR_COMPONENT_WITH_ERROR" });
        } catch (SubscriptionObjectException e) {
            Assert.assertEquals("Unexpected subscription object", component.getName(),
                    e.getSubscriptionObject().getName());
            throw e;
        }
    }

    @Test
    public void testSubscribe_02() throws SubscriptionObjectException, IOException, InterruptedException {
        final String expectedNagiosHost = "nagios-host";
        final String expectedNagiosSvc = "nagios-svc";

        // Each key is a prefix followed by a default name seen in testUnsubscribe_02 (emitter.
        // before defect.emitter.name, name. before defect.type); its value is the name the printed
        // command must show instead.
        final Properties mappingRules = new Properties();
        mappingRules.put("emitter.defect.emitter.name", expectedNagiosHost);
        mappingRules.put("name.defect.type", expectedNagiosSvc);
        final File mappingRulesFile = temporaryFolder.newFile("mappingrules.properties");
        final OutputStream fos = new FileOutputStream(mappingRulesFile);
        // Closing in finally writes the rules out before subscribe reads the file, and still
        // releases the stream if store throws.
        try {
            mappingRules.store(fos, null);
        } finally {
            fos.close();
        }

        // -t takes a URL string, so the file path is turned into a file: URL through
        // toURI().toURL().
        this.component.subscribe(new String[] { "-n", "DEFAULT_COMPONENT_IDENTIFIER", "-t",
                mappingRulesFile.toURI().toURL().toString() });
        // Let some time for a defect to be emitted
        Thread.sleep(750);
        // The logs are read only after unsubscribe, so unsubscribe must also succeed without
        // writing anything to stderr.
        this.component.unsubscribe(new String[] { "-n", "DEFAULT_COMPONENT_IDENTIFIER" });

        final String error = systemErr.getLog();
        final String output = systemOut.getLog();

        Assert.assertFalse("No defect received", output.length() == 0);
        Assert.assertTrue("An error message was displayed", error.length() == 0);
        final StringBuilder nagiosCommandRegexp = new StringBuilder();
        // String.matches needs the whole output to match: optional leading newlines, a bracketed
        // number that may be empty, the command name, the mapped host and service, then status 2.
        nagiosCommandRegexp.append("^\\n*\\[[0-9]*\\] ");
        nagiosCommandRegexp.append("PROCESS_SERVICE_CHECK_RESULT");
        nagiosCommandRegexp.append(';');
        nagiosCommandRegexp.append(expectedNagiosHost);
        nagiosCommandRegexp.append(';');
        nagiosCommandRegexp.append(expectedNagiosSvc);
        nagiosCommandRegexp.append(';');
        nagiosCommandRegexp.append(2);
        nagiosCommandRegexp.append(';');
        // The dot does not cross line breaks, so .*\n$ allows only one command line; for example
        // "[42] PROCESS_SERVICE_CHECK_RESULT;nagios-host;nagios-svc;2;text\n" matches, while two
        // such lines would not.
        nagiosCommandRegexp.append(".*\\n$");
        Assert.assertTrue("Invalid Nagios command or mapping fails: " + output,
                output.matches(nagiosCommandRegexp.toString()));

    }

    @Test(expected = SubscriptionObjectMissingOptionsException.class)
    public void testUnsubscribe_Arguments_00() throws SubscriptionObjectMissingArgumentException,
            SubscriptionObjectBadArgumentNumberException, SubscriptionObjectException {
        try {
            // Unsubscribe follows the same option rules as subscribe: empty arguments report
            // exactly one missing option.
            component.unsubscribe(new String[] {});
        } catch (SubscriptionObjectMissingOptionsException e) {
            Assert.assertTrue("Error label is missing.", e.getMessage().startsWith("Missing option(s)"));

            final List<?> missingOptions = e.getMissingOptions();
            Assert.assertEquals("More than one missing options", 1, missingOptions.size());
            throw e;
        }
    }

    @Test(expected = SubscriptionObjectBadArgumentNumberException.class)
    public void testUnsubscribe_Arguments_01() throws SubscriptionObjectMissingArgumentException,
            SubscriptionObjectBadArgumentNumberException, SubscriptionObjectException {
        try {
            // An unknown option is rejected in the same way as in testSubscribe_Arguments_01.
            component.unsubscribe(new String[] { "-z" });
        } catch (SubscriptionObjectBadArgumentNumberException e) {
            Assert.assertTrue("Error label is missing.",
                    e.getMessage().startsWith("Bad number of arguments or incompatible arguments"));
            throw e;
        }
    }

    @Test(expected = SubscriptionObjectMissingArgumentException.class)
    public void testUnsubscribe_Arguments_02() throws SubscriptionObjectException {
        try {
            component.unsubscribe(new String[] { "-n" });
        } catch (SubscriptionObjectMissingArgumentException e) {
            Assert.assertEquals("Unexpected subscription object", component.getName(),
                    e.getSubscriptionObject().getName());
            Assert.assertEquals("Unexpected option", "n", e.getOption().getOpt());
            throw e;
        }
    }

    @Test(expected = SubscriptionObjectMissingArgumentException.class)
    public void testUnsubscribe_Arguments_03() throws SubscriptionObjectException {
        try {
            // Although unsubscribe rejects -t when it has a value (see the later tests), a -t with
            // no value is still reported as a missing argument for option t.
            component.unsubscribe(new String[] { "-n", "DEFAULT_COMPONENT_IDENTIFIER", "-t" });
        } catch (SubscriptionObjectMissingArgumentException e) {
            Assert.assertEquals("Unexpected subscription object", component.getName(),
                    e.getSubscriptionObject().getName());
            Assert.assertEquals("Unexpected option", "t", e.getOption().getOpt());
            throw e;
        }
    }

    @Test(expected = ComponentDoesNotExistException.class)
    public void testunsubscribe_00() throws SubscriptionObjectException {
        final String expecteComponentIdentifier = "IDENTIFIER_FOR_AN_UNEXISTING_COMPONENT";
        try {
            // An unknown identifier must be reported exactly as in testSubscribe_00.
            component.unsubscribe(new String[] { "-n", expecteComponentIdentifier });
        } catch (ComponentDoesNotExistException e) {
            Assert.assertEquals("Unexpected BC SOAP identifier", expecteComponentIdentifier, e.getComponentIdentifier());
            Assert.assertEquals("Unexpected subscription object", component.getName(),
                    e.getSubscriptionObject().getName());
            throw e;
        }
    }

    @Test(expected = SubscriptionObjectException.class)
    public void testUnsubscribe_01() throws SubscriptionObjectException {
        try {
            component.unsubscribe(new String[] { "-n", "IDENTIFIER_FOR_COMPONENT_WITH_ERROR" });
        } catch (SubscriptionObjectException e) {
            Assert.assertEquals("Unexpected subscription object", component.getName(),
                    e.getSubscriptionObject().getName());
            throw e;
        }
    }

    @Test(expected = SubscriptionObjectBadArgumentNumberException.class)
    public void testUnsubscribe_Arguments_04() throws SubscriptionObjectException {
        final String inexistingFile = "inexisting-file";
        try {
            // Unlike subscribe, unsubscribe answers any -t value with a bad-argument error, not
            // with the file error of testSubscribe_Arguments_04.
            component.unsubscribe(new String[] { "-n", "DEFAULT_COMPONENT_IDENTIFIER", "-t", inexistingFile });
        } catch (SubscriptionObjectBadArgumentNumberException e) {
            Assert.assertTrue("Error label is missing.",
                    e.getMessage().startsWith("Bad number of arguments or incompatible arguments"));
            throw e;
        }
    }

    @Test(expected = SubscriptionObjectBadArgumentNumberException.class)
    public void testUnsubscribe_Arguments_05() throws SubscriptionObjectException,
            IOException {
        final String expectedNagiosHost = "nagios-host";
        final String expectedNagiosSvc = "nagios-svc";
        final Properties mappingRules = new Properties();
        mappingRules.put("emitter.defect.emitter.name", expectedNagiosHost);
        mappingRules.put("name.defect.type", expectedNagiosSvc);
        // With a real, readable rules file the call still fails, which shows that the rejection
        // depends on -t being present, not on its value.
        final File mappingRulesFile = temporaryFolder.newFile("mappingrules.properties");
        final OutputStream fos = new FileOutputStream(mappingRulesFile);
        try
        {
            mappingRules.store(fos, null);
        } finally {
            fos.close();
        }
        try {
            component.unsubscribe(new String[] { "-n", "DEFAULT_COMPONENT_IDENTIFIER", "-t",
                    mappingRulesFile.toURI().toURL().toString() });
        } catch (SubscriptionObjectBadArgumentNumberException e) {
            Assert.assertTrue("Error label is missing.",
                    e.getMessage().startsWith("Bad number of arguments or incompatible arguments"));
            throw e;
        }
        
    }

    @Test
    public void testUnsubscribe_02() throws SubscriptionObjectException, InterruptedException {
        // A listener that unsubscribe leaves in place prints the second defect twice. Without -t,
        // the defect's own emitter and type stand as host and service.
        for (int i = 0; i < 2; i++) {
            // Both cycles use the same identifier, so a second subscribe must succeed after the
            // first unsubscribe.
            this.component.subscribe(new String[] { "-n", "DEFAULT_COMPONENT_IDENTIFIER" });
            // Each wait must let a defect through, and the two cycles must print two commands in
            // total.
            Thread.sleep(750);
            this.component.unsubscribe(new String[] { "-n", "DEFAULT_COMPONENT_IDENTIFIER" });
        }

        // split drops trailing empty strings, so the final newline adds no element; each line is
        // then matched whole, without the anchors used in testSubscribe_02.
        final String[] commands = systemOut.getLog().split("\n");
        // If the first cycle's subscription stayed in place, the second cycle would print two
        // lines instead of one, making three in total, and the test would fail here.
        Assert.assertEquals("Unexpected number of Nagios commands", 2, commands.length);
        for (final String command : commands) {
            Assert.assertTrue("Invalid unmapped Nagios command: " + command,
                    command.matches("\\[[0-9]*\\] PROCESS_SERVICE_CHECK_RESULT;defect.emitter.name;defect.type;2;.*"));
        }
    }

}
