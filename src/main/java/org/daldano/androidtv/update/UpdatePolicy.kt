/*
 * An offer qualifies only with a higher version and a different APK.
 */
package org.daldano.androidtv.update

internal fun isNewerUpdate(
    installedVersion: Long,
    offeredVersion: Long?,
    sameApk: Boolean,
): Boolean = offeredVersion != null && offeredVersion > installedVersion && !sameApk
