/*
 * Lets broadcast receivers do suspending work off the main thread after onReceive returns.
 */
package com.dorviren.medicinereminder.alarm

import android.content.BroadcastReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Runs the block on the IO dispatcher and keeps the broadcast alive until it completes.
internal fun BroadcastReceiver.asyncOnIo(block: suspend () -> Unit) {
    val result = goAsync()
    CoroutineScope(Dispatchers.IO).launch {
        // finish runs even if block throws, which releases the pending broadcast.
        try { block() } finally { result.finish() }
    }
}
