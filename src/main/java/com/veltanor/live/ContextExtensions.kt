/*
 * Shows a short-duration toast with the given message on any Context.
 */
package com.veltanor.live

import android.content.Context
import android.widget.Toast

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
