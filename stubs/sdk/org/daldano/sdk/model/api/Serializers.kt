// Part of the SDK replacement (stand-in for the media server SDK): serializers for UUID and LocalDateTime.
package org.daldano.sdk.model.api

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.time.LocalDateTime
import java.util.UUID

object UUIDSerializer : KSerializer<UUID> {
	override val descriptor = PrimitiveSerialDescriptor("org.daldano.sdk.UUID", PrimitiveKind.STRING)
	/**
	 * Reads only the hyphenated UUID text form, because UUID.fromString throws on 32 hex digits
	 * written without hyphens.
	 */
	override fun serialize(encoder: Encoder, value: UUID) = encoder.encodeString(value.toString())
	override fun deserialize(decoder: Decoder): UUID = UUID.fromString(decoder.decodeString())
}

object LocalDateTimeSerializer : KSerializer<LocalDateTime> {
	override val descriptor = PrimitiveSerialDescriptor("org.daldano.sdk.LocalDateTime", PrimitiveKind.STRING)
	override fun serialize(encoder: Encoder, value: LocalDateTime) = encoder.encodeString(value.toString())
	override fun deserialize(decoder: Decoder): LocalDateTime = LocalDateTime.parse(decoder.decodeString())
}
