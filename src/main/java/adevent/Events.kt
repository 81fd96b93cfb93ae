/*
 * Declares four empty classes, each carrying no data beyond its type.
 */
package adevent

class LoadTikTokAdEvent

class ShowDownloadAdEvent

class ShowDownloadCompleteAdEvent

class ShowExitTiktokAdEvent
