package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.modules.notifications.AndroidParseService;

/**
 * Declares no members of its own; the type argument is AndroidParseService.
 */
public interface ParseServiceSubcomponent extends f.b.b<AndroidParseService> {
    interface Builder extends f.b.b.a<AndroidParseService> {

    }
}
