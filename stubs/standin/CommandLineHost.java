package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.ow2.petals.cli.extension.command.monitoring.so.api.EmittableDefect;
import org.ow2.petals.cli.extension.command.monitoring.so.api.SubscriptionObject;
import org.ow2.petals.cli.extension.command.monitoring.so.api.exception.SubscriptionObjectException;
import org.ow2.petals.cli.extension.command.monitoring.so.components.framework.CdkBasedComponent;

/**
 * Stand-in for the command-line administration tool that loads this plug-in, which cannot be had
 * here. Each argument, {@code <component identifier>:<defect emitter>:<defect type>}, starts a
 * component in the container stand-in. It shows the subscription object as the tool's help would,
 * then reads {@code subscribe <options>} and {@code unsubscribe <options>} from standard input, one
 * a line, until its end.
 */
public final class CommandLineHost {

    private CommandLineHost() {
    }

    public static void main(final String[] args) throws Exception {
        for (final String arg : args) {
            final String[] component = arg.split(":", 3);
            Container.start(component[0], component[1], component[2]);
        }

        final SubscriptionObject subscriptionObject = new CdkBasedComponent();
        System.out.println(subscriptionObject.getName() + ": " + subscriptionObject.getDescription());
        for (final EmittableDefect defect : subscriptionObject.getEmittableDefects()) {
            System.out.println("  " + defect.getName() + ": " + defect.getDescription());
        }

        final BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            final String[] words = line.trim().split("\\s+");
            final String[] options = Arrays.copyOfRange(words, 1, words.length);
            try {
                if ("subscribe".equals(words[0])) {
                    subscriptionObject.subscribe(options);
                } else if ("unsubscribe".equals(words[0])) {
                    subscriptionObject.unsubscribe(options);
                } else if (!words[0].isEmpty()) {
                    System.err.println("Unknown command: " + words[0]);
                }
            } catch (final SubscriptionObjectException e) {
                System.err.println(e.getMessage());
            }
        }
    }
}
