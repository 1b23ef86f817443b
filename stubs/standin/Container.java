package standin;

import java.lang.management.ManagementFactory;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.StandardMBean;

import org.ow2.petals.cli.extension.command.monitoring.so.components.framework.AbstractMonitoredComponent;

/**
 * Stand-in for the service container, which cannot be had here. Its components are MBeans in the
 * platform MBean server, and each emits one defect (a JMX notification) a short while after each
 * listener is added to it.
 */
public final class Container {

    private static final MBeanServer MBEAN_SERVER = ManagementFactory.getPlatformMBeanServer();

    private static final Timer TIMER = new Timer("container stand-in", true);

    private Container() {
    }

    /**
     * Registers a component whose defects carry the given emitter and type.
     */
    public static void start(final String componentIdentifier, final String emitter, final String type)
            throws JMException {
        MBEAN_SERVER.registerMBean(new Component(componentIdentifier, emitter, type),
                AbstractMonitoredComponent.getComponentName(componentIdentifier));
    }

    /**
     * Registers a component that cannot be subscribed to: it emits no notification.
     */
    public static void startWithError(final String componentIdentifier) throws JMException {
        MBEAN_SERVER.registerMBean(new StandardMBean(new ComponentMBean() {
        }, ComponentMBean.class), AbstractMonitoredComponent.getComponentName(componentIdentifier));
    }

    public static void stop(final String componentIdentifier) throws JMException {
        MBEAN_SERVER.unregisterMBean(AbstractMonitoredComponent.getComponentName(componentIdentifier));
    }

    public interface ComponentMBean {
    }

    public static final class Component extends NotificationBroadcasterSupport implements ComponentMBean {

        private final String identifier;

        private final String emitter;

        private final String type;

        private long sequenceNumber;

        private Component(final String identifier, final String emitter, final String type) {
            this.identifier = identifier;
            this.emitter = emitter;
            this.type = type;
        }

        @Override
        public void addNotificationListener(final NotificationListener listener, final NotificationFilter filter,
                final Object handback) {
            super.addNotificationListener(listener, filter, handback);
            TIMER.schedule(new TimerTask() {

                @Override
                public void run() {
                    sendNotification(new Notification(Component.this.type, Component.this.emitter,
                            ++Component.this.sequenceNumber, "defect of " + Component.this.identifier));
                }
            }, 200);
        }
    }
}
