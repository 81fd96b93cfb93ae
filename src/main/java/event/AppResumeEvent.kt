/*
 * Carries no data; subscribers tell it apart by its type alone.
 */
package event

class AppResumeEvent {

}
