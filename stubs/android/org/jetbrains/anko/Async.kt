// Stand-in for Anko's doAsync (org.jetbrains.anko, not served): runs a block on a new background
// thread. An exception thrown by the block goes to that thread's uncaught-exception handler.
package org.jetbrains.anko

import kotlin.concurrent.thread

fun doAsync(task: () -> Unit) {
    thread(name = "doAsync") { task() }
}
