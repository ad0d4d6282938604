/*
 * Checks a JSON manifest for a newer build of the running app, downloads the offered APK and hands
 * it to the system package installer. A caller runs checkForUpdate first, passes a non-null
 * manifest to downloadUpdate, then passes the returned file to installUpdate. The manifest's
 * SHA-256 and version code are checked twice: once against the installed APK before any download,
 * and again against the downloaded archive. The archive's package name and signing certificates
 * must also match the running app. The object keeps no state between calls, and each download is
 * written to the same path.
 */
package org.daldano.androidtv.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject
import timber.log.Timber

object UpdateChecker {
    private const val MANIFEST_URL = "http://203.0.113.10:8081/ts-version.json"
    /**
     * Applied on every checkForUpdate call, before the manifest is fetched.
     */
    private const val STARTUP_DELAY_MS = 6_000L

    // Returns the manifest only when it offers a newer version that differs from the installed APK;
    // failures are logged and reported as null.
    suspend fun checkForUpdate(context: Context): UpdateManifest? = withContext(Dispatchers.IO) {
        delay(STARTUP_DELAY_MS)
        try {
            val manifest = fetchManifest(context)
            val installed = context.packageManager.getPackageInfo(context.packageName, 0)
            val installedVersion = PackageInfoCompat.getLongVersionCode(installed)
            // Cheap version check first, so the installed APK is hashed only when the offered code
            // is higher; for example, installed 12 and offered 12 returns null here.
            if (!isNewerUpdate(installedVersion, manifest.versionCode, sameApk = false)) return@withContext null

            // sourceDir is the installed base APK. Equal hashes mean the manifest points at the
            // build already running, which suppresses the offer even when its version code is
            // higher.
            val installedSha256 = hashFile(installed.applicationInfo!!.sourceDir)
            val sameApk = manifest.sha256.equals(installedSha256, ignoreCase = true)
            if (isNewerUpdate(installedVersion, manifest.versionCode, sameApk)) manifest else null
        } catch (exc: Throwable) {
            // Rethrown so that coroutine cancellation propagates instead of being reported as "no
            // update".
            if (exc is CancellationException) throw exc
            Timber.w(exc, "Update check failed")
            null
        }
    }

    suspend fun downloadUpdate(context: Context, manifest: UpdateManifest): File = withContext(Dispatchers.IO) {
        // Fixed file name, so each download overwrites the previous one.
        val file = File(context.getExternalFilesDir(null), "update.apk")
        val conn = URL(manifest.url).openConnection() as HttpURLConnection
        conn.connectTimeout = 15_000
        conn.readTimeout = 15_000
        try {
            conn.inputStream.use { input ->
                FileOutputStream(file).use { output -> input.copyTo(output) }
            }

            // The hash of the whole written file must match the manifest before the archive is
            // parsed at all.
            require(hashFile(file.path).equals(manifest.sha256, ignoreCase = true)) {
                "Update checksum mismatch"
            }

            val signatureFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageManager.GET_SIGNING_CERTIFICATES
            } else {
                @Suppress("DEPRECATION")
                PackageManager.GET_SIGNATURES
            }
            // Null when the file cannot be parsed as an APK; requireNotNull then throws
            // IllegalArgumentException, and the catch deletes the file.
            val downloaded = requireNotNull(context.packageManager.getPackageArchiveInfo(file.path, signatureFlags))
            val installed = context.packageManager.getPackageInfo(context.packageName, signatureFlags)
            require(downloaded.packageName == context.packageName) { "Update package mismatch" }

            val installedSigners = signingSignatures(installed)
            // Set equality requires exactly the installed signers. An empty installed set is
            // rejected, so two empty sets never pass.
            require(installedSigners.isNotEmpty() && signingSignatures(downloaded) == installedSigners) {
                "Update signature mismatch"
            }

            val downloadedVersionCode = PackageInfoCompat.getLongVersionCode(downloaded)
            val offeredVersionCode = manifest.versionCode
            // The archive's own version code must equal what the manifest advertised and exceed
            // the installed one. A manifest without a versionCode is always rejected.
            val isNewer = offeredVersionCode != null &&
                downloadedVersionCode == offeredVersionCode &&
                downloadedVersionCode > PackageInfoCompat.getLongVersionCode(installed)
            require(isNewer) { "Update is not a newer version" }
            file
        } catch (exc: Exception) {
            // Any failed check or I/O error removes the partial or rejected file before
            // rethrowing.
            file.delete()
            throw exc
        } finally {
            conn.disconnect()
        }
    }

    fun installUpdate(context: Context, apkFile: File) {
        // The authority must match a FileProvider declared as packageName.fileprovider whose paths
        // include the external files directory, otherwise this throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", apkFile)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // NEW_TASK allows starting from a non-activity context; the read grant lets the
            // installer open the content URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(intent)
    }

    private fun fetchManifest(context: Context): UpdateManifest {
        // A URL saved under update_manifest_url in the settings preferences overrides the built-in
        // one.
        val conn = URL(context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("update_manifest_url", MANIFEST_URL)).openConnection() as HttpURLConnection
        conn.connectTimeout = 4_000
        conn.readTimeout = 4_000
        try {
            val json = JSONObject(conn.inputStream.use { it.bufferedReader().readText() })
            val sha256 = json.getString("sha256").trim()
            // Exactly 64 hex digits after trimming, the length of a SHA-256 digest in hex.
            require(sha256.matches(Regex("[a-fA-F0-9]{64}"))) { "Invalid update checksum" }
            return UpdateManifest(
                sha256 = sha256,
                url = json.getString("url"),
                versionName = json.optString("versionName").takeIf(String::isNotBlank),
                versionCode = json.optString("versionCode").toLongOrNull()?.takeIf { it > 0 },
            )
        } finally {
            conn.disconnect()
        }
    }

    private fun signingSignatures(info: PackageInfo): Set<Signature> {
        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // API 28+ uses signingInfo and older releases use the legacy signatures; missing data
            // yields an empty set.
            info.signingInfo?.apkContentsSigners
        } else {
            @Suppress("DEPRECATION")
            info.signatures
        }
        return signatures?.toSet().orEmpty()
    }

    private fun hashFile(path: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        FileInputStream(File(path)).use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                digest.update(buffer, 0, read)
            }
        }
        // Lowercase hex with two digits per byte; callers compare it ignoring case.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
