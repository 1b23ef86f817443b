/*
 * Lets a user subscribe to and unsubscribe from the JMX notifications of one component MBean in
 * the platform MBean server, chosen by the required -n option. Both operations first run parse,
 * which turns the words into a CommandLine or into a SubscriptionObjectException subclass, then
 * lookUp, which builds the ObjectName with getComponentName and checks that it is registered.
 * subscribe adds a listener that prints each notification as a Nagios PROCESS_SERVICE_CHECK_RESULT
 * line, renamed by optional rules from the -t URL, and records it in listeners by identifier.
 * unsubscribe must find that same listener there, so both calls need the same instance.
 */
package org.ow2.petals.cli.extension.command.monitoring.so.components.framework;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.JMException;
import javax.management.JMRuntimeException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.ow2.petals.cli.extension.command.monitoring.so.api.EmittableDefect;
import org.ow2.petals.cli.extension.command.monitoring.so.api.SubscriptionObject;
import org.ow2.petals.cli.extension.command.monitoring.so.api.exception.SubscriptionObjectBadArgumentNumberException;
import org.ow2.petals.cli.extension.command.monitoring.so.api.exception.SubscriptionObjectException;
import org.ow2.petals.cli.extension.command.monitoring.so.api.exception.SubscriptionObjectMissingArgumentException;
import org.ow2.petals.cli.extension.command.monitoring.so.api.exception.SubscriptionObjectMissingOptionsException;
import org.ow2.petals.cli.extension.command.monitoring.so.components.framework.exception.ComponentDoesNotExistException;

/**
 * Subscription object of a component built on the CDK. Its defects are the JMX notifications of the
 * component's MBean, each printed on standard output as one Nagios external command.
 */
public abstract class AbstractMonitoredComponent implements SubscriptionObject {

    /**
     * The defects that every CDK-based component can emit
     */
    private static final EmittableDefect[] CDK_EMITTABLE_DEFECTS = { new CdkEmittableDefect("cdk.exchange.failure",
            "A message exchange processed by the component ended in error") };

    /**
     * Key of the required option that gives the component identifier, as in -n myComponent.
     */
    private static final String COMPONENT_OPTION = "n";

    /**
     * Key of the optional option that gives the URL of a properties file of mapping rules; only
     * subscribe accepts it.
     */
    private static final String MAPPING_RULES_OPTION = "t";

    /**
     * Shared by every instance; components are looked up and listened to only in this server.
     */
    private static final MBeanServer MBEAN_SERVER = ManagementFactory.getPlatformMBeanServer();

    /**
     * The listeners added by {@link #subscribe(String[])}, by component identifier
     */
    private final Map<String, NotificationListener> listeners = new HashMap<String, NotificationListener>();

    /**
     * @return the name under which the container registers the given component as an MBean
     */
    public static ObjectName getComponentName(final String componentIdentifier) throws MalformedObjectNameException {
        // Quoting lets an identifier hold characters that are not allowed in an unquoted value:
        // my:comp gives components:name="my:comp" instead of a malformed name.
        return new ObjectName("components", "name", ObjectName.quote(componentIdentifier));
    }

    /**
     * @return the defects that only this kind of component can emit, or {@code null} for none
     */
    protected abstract List<EmittableDefect> getDedicatedEmittableDefects();

    @Override
    public List<EmittableDefect> getEmittableDefects() {
        // A fresh list on each call, with the CDK defects first, so callers may change it without
        // touching the shared array.
        final List<EmittableDefect> emittableDefects = new ArrayList<EmittableDefect>(
                Arrays.asList(CDK_EMITTABLE_DEFECTS));
        final List<EmittableDefect> dedicatedEmittableDefects = this.getDedicatedEmittableDefects();
        // null and an empty list both leave only the CDK defects.
        if (dedicatedEmittableDefects != null) {
            emittableDefects.addAll(dedicatedEmittableDefects);
        }
        return emittableDefects;
    }

    @Override
    public void subscribe(final String[] args) throws SubscriptionObjectException {
        // Parsing comes first, so a bad option fails before any URL is read or any MBean is
        // touched.
        final CommandLine commandLine = this.parse(args);
        final Properties mappingRules = new Properties();
        final String mappingRulesUrl = commandLine.getOptionValue(MAPPING_RULES_OPTION);
        // Without -t the rules stay empty, and every getProperty below falls back to the raw
        // emitter or type.
        if (mappingRulesUrl != null) {
            try {
                // new URL throws MalformedURLException, which is an IOException, so a bad URL and
                // an unreadable resource both end in the same SubscriptionObjectException.
                final InputStream mappingRulesStream = new URL(mappingRulesUrl).openStream();
                try {
                    mappingRules.load(mappingRulesStream);
                } finally {
                    // Closed in finally, so a failing load does not leave the stream open.
                    mappingRulesStream.close();
                }
            } catch (final IOException e) {
                throw new SubscriptionObjectException(this, "Unable to read the mapping rules: " + mappingRulesUrl, e);
            }
        }

        // This value is never null here, because parse rejects a command line without -n.
        final String componentIdentifier = commandLine.getOptionValue(COMPONENT_OPTION);
        // The rules are read before this lookup, so a bad -t fails even when the component does
        // not exist.
        final ObjectName componentName = this.lookUp(componentIdentifier);
        final NotificationListener listener = new NotificationListener() {

            @Override
            public void handleNotification(final Notification defect, final Object handback) {
                // String.valueOf turns a null source into the text null instead of failing.
                final String emitter = String.valueOf(defect.getSource());
                // Example: a notification with source srcA, type cdk.exchange.failure, time stamp
                // 5123 ms and message boom, under the rule name.cdk.exchange.failure=exchange,
                // prints [5] PROCESS_SERVICE_CHECK_RESULT;srcA;exchange;2;boom. Integer division
                // turns milliseconds into whole seconds. Unmapped emitters and types are printed
                // as they are. The return code is always 2, which Nagios reads as critical.
                System.out.println("[" + defect.getTimeStamp() / 1000 + "] PROCESS_SERVICE_CHECK_RESULT;"
                        + mappingRules.getProperty("emitter." + emitter, emitter) + ";"
                        + mappingRules.getProperty("name." + defect.getType(), defect.getType()) + ";2;"
                        + defect.getMessage());
            }
        };
        try {
            // A null filter and handback let every notification of the MBean reach the listener.
            // An MBean that is not a notification broadcaster makes the server throw a
            // JMRuntimeException, which is reported like the JMExceptions.
            MBEAN_SERVER.addNotificationListener(componentName, listener, null, null);
        } catch (final JMException | JMRuntimeException e) {
            throw new SubscriptionObjectException(this, e.getMessage(), e);
        }
        // The listener is recorded only after registration has succeeded, so a failed subscribe
        // leaves no entry for unsubscribe to find.
        this.listeners.put(componentIdentifier, listener);
    }

    @Override
    public void unsubscribe(final String[] args) throws SubscriptionObjectException {
        final CommandLine commandLine = this.parse(args);
        // Mapping rules mean nothing when removing a listener, so -t is refused here with no cause
        // attached.
        if (commandLine.hasOption(MAPPING_RULES_OPTION)) {
            throw new SubscriptionObjectBadArgumentNumberException(this, null);
        }

        final String componentIdentifier = commandLine.getOptionValue(COMPONENT_OPTION);
        // The lookup runs before the map check, so a component that has since been unregistered
        // gives ComponentDoesNotExistException even if it was subscribed.
        final ObjectName componentName = this.lookUp(componentIdentifier);
        final NotificationListener listener = this.listeners.get(componentIdentifier);
        // Only the listener object added by subscribe on this same instance can be removed;
        // another instance has its own map, which holds no entry for it.
        if (listener == null) {
            throw new SubscriptionObjectException(this,
                    "No subscription to the component '" + componentIdentifier + "'", null);
        }
        try {
            // This removes every registration of this listener on the MBean; a
            // ListenerNotFoundException is a JMException and comes back as a
            // SubscriptionObjectException.
            MBEAN_SERVER.removeNotificationListener(componentName, listener);
        } catch (final JMException | JMRuntimeException e) {
            throw new SubscriptionObjectException(this, e.getMessage(), e);
        }
        // The entry is dropped only after removal has succeeded, so a failure keeps it and the
        // call can be retried.
        this.listeners.remove(componentIdentifier);
    }

    /**
     * The options are rebuilt on each call; -n is required and both options take a value. With no
     * words the call throws SubscriptionObjectMissingOptionsException for n. The word -n alone
     * gives SubscriptionObjectMissingArgumentException. The words -n c -x give
     * SubscriptionObjectBadArgumentNumberException, wrapping the unrecognized-option error.
     */
    private CommandLine parse(final String[] args) throws SubscriptionObjectException {
        final Options options = new Options();
        final Option componentOption = new Option(COMPONENT_OPTION, true, "identifier of the component");
        componentOption.setRequired(true);
        options.addOption(componentOption);
        options.addOption(MAPPING_RULES_OPTION, true, "URL of the mapping rules");
        try {
            final CommandLine commandLine = new DefaultParser().parse(options, args);
            // Leftover words, as in -n c extra, are refused; this exception is not a
            // ParseException, so it passes the catches below unchanged.
            if (commandLine.getArgs().length > 0) {
                throw new SubscriptionObjectBadArgumentNumberException(this, null);
            }
            return commandLine;
        } catch (final MissingOptionException e) {
            throw new SubscriptionObjectMissingOptionsException(this, e.getMissingOptions());
        } catch (final MissingArgumentException e) {
            throw new SubscriptionObjectMissingArgumentException(this, e.getOption());
        } catch (final ParseException e) {
            throw new SubscriptionObjectBadArgumentNumberException(this, e);
        }
    }

    private ObjectName lookUp(final String componentIdentifier) throws SubscriptionObjectException {
        final ObjectName componentName;
        try {
            componentName = getComponentName(componentIdentifier);
        } catch (final MalformedObjectNameException e) {
            throw new SubscriptionObjectException(this, e.getMessage(), e);
        }
        // Only registration is checked here; an MBean that refuses listeners is reported later by
        // subscribe.
        if (!MBEAN_SERVER.isRegistered(componentName)) {
            throw new ComponentDoesNotExistException(this, componentIdentifier);
        }
        return componentName;
    }

    /**
     * A fixed pair of name and description for the defects shared by all CDK components.
     */
    private static final class CdkEmittableDefect implements EmittableDefect {

        private final String name;

        private final String description;

        private CdkEmittableDefect(final String name, final String description) {
            this.name = name;
            this.description = description;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String getDescription() {
            return this.description;
        }
    }
}
