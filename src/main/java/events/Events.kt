/*
 * Three data-free event types; SplashActivity posts LoadAppOpenEvent for non-VIP users.
 */
package events

class AppOpenClosedEvent

class AppOpenShownEvent

class LoadAppOpenEvent
