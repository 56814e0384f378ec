/*
 * Lets dependency injection set the package-private parser field of an AndroidParseService
 * instance.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications;

import ru.quabenix.financialarchitect.newcore.modules.notifications.processing.NotificationParser;

public final class AndroidParseServiceInjector {
    public static void setParser(AndroidParseService instance, NotificationParser object) {
        instance.parser = object;
    }
}
