/*
 * One parsed update offer; versionName and versionCode may be null.
 */
package org.daldano.androidtv.update

data class UpdateManifest(
    val sha256: String,
    val url: String,
    val versionName: String?,
    val versionCode: Long? = null,
)
