// Part of the SDK replacement (stand-in for the media server SDK): client errors.
package org.daldano.sdk.api.client.exception

open class ApiClientException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

class InvalidStatusException(val status: Int) : ApiClientException("Invalid status $status")
