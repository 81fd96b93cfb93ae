/*
 * Event types; only PostDownloadEvent holds data, a nullable url. BrowserFragment posts three of
 * them.
 */
package event

class AccountDeletedEvent

class AccountInvalidEvent

class ClearBrowserCacheEvent

class DownloadSuccessEvent

class HideCustomViewEvent

class ShowCustomViewEvent

class ShowBrowserFragmentEvent

class ShowHomeEvent

class PostDownloadEvent(val url: String?)
