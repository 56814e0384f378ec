/*
 * Empty abstract base type extended by the legacy SQLite migrations.
 */
package ru.quabenix.financialarchitect.newcore.db.migration;

public abstract class DatabaseMigration {
}
