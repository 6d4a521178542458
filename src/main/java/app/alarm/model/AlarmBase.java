/*
 * Empty abstract base that Alarm extends; it adds no fields or methods.
 */
package app.alarm.model;

public abstract class AlarmBase {
}
