// Small stand-in for Anko Commons (org.jetbrains.anko), which no registry here serves:
// startActivity<T>(extras) on a Context.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context

import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)
