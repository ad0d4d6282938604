// Part of the SDK replacement (stand-in for the media server SDK): the data models.
@file:UseSerializers(UUIDSerializer::class, LocalDateTimeSerializer::class)

package org.daldano.sdk.model.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers
import java.time.LocalDateTime
import java.util.UUID

@Serializable
data class BaseItemDto(
	val id: UUID,
	val name: String? = null,
	val serverId: String? = null,
	val type: BaseItemKind,
	val collectionType: CollectionType? = null,
	val parentId: UUID? = null,
	val seriesId: UUID? = null,
	val seriesName: String? = null,
	val seasonId: UUID? = null,
	val indexNumber: Int? = null,
	val parentIndexNumber: Int? = null,
	val overview: String? = null,
	val genres: List<String>? = null,
	val officialRating: String? = null,
	val communityRating: Float? = null,
	val productionYear: Int? = null,
	val premiereDate: LocalDateTime? = null,
	val dateCreated: LocalDateTime? = null,
	val runTimeTicks: Long? = null,
	val people: List<BaseItemPerson>? = null,
	val userData: UserItemDataDto? = null,
	val imageTags: Map<ImageType, String>? = null,
	val backdropImageTags: List<String>? = null,
	val parentBackdropItemId: UUID? = null,
	val parentBackdropImageTags: List<String>? = null,
	val parentLogoItemId: UUID? = null,
	val parentLogoImageTag: String? = null,
	val seriesPrimaryImageTag: String? = null,
	val mediaSources: List<MediaSourceInfo>? = null,
	val channelNumber: String? = null,
)

@Serializable
data class BaseItemPerson(
	val id: UUID,
	val name: String? = null,
	val role: String? = null,
	val type: PersonKind = PersonKind.UNKNOWN,
	val primaryImageTag: String? = null,
)

@Serializable
data class UserItemDataDto(
	val isFavorite: Boolean = false,
	val played: Boolean = false,
	val playbackPositionTicks: Long = 0,
	val playedPercentage: Double? = null,
	val lastPlayedDate: LocalDateTime? = null,
)

@Serializable
data class MediaSourceInfo(
	val id: String? = null,
	val container: String? = null,
	val eTag: String? = null,
	val liveStreamId: String? = null,
	val path: String? = null,
)

@Serializable
data class BaseItemDtoQueryResult(val items: List<BaseItemDto>, val totalRecordCount: Int)

@Serializable
data class UserDto(val id: UUID, val name: String? = null, val serverId: String? = null)

@Serializable
data class AuthenticateUserByName(val username: String? = null, val pw: String? = null)

@Serializable
data class AuthenticationResult(val user: UserDto? = null, val accessToken: String? = null, val serverId: String? = null)
