/*
 * Launches a suspend block in this scope on the IO dispatcher, returning its Job.
 */
package com.seltarix.sound.zsix.entity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun CoroutineScope.launchIO(block: suspend () -> Unit): Job = launch(Dispatchers.IO) { block() }
