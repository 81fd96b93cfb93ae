/*
 * Acts as a factory that returns a new, empty, unbounded LinkedBlockingQueue of strings on each
 * call.
 */
package com.ellevan.saver.ui.fragment

import java.util.concurrent.LinkedBlockingQueue

object PendingQueueProvider : () -> LinkedBlockingQueue<String> {
    override fun invoke(): LinkedBlockingQueue<String> = LinkedBlockingQueue()
}
