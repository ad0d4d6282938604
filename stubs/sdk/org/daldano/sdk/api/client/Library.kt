// Part of the SDK replacement (stand-in for the media server SDK): the library folder and the server's work on it.
@file:UseSerializers(UUIDSerializer::class)

package org.daldano.sdk.api.client

import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.daldano.sdk.api.client.exception.ApiClientException
import org.daldano.sdk.api.client.exception.InvalidStatusException
import org.daldano.sdk.model.api.BaseItemDto
import org.daldano.sdk.model.api.BaseItemDtoQueryResult
import org.daldano.sdk.model.api.BaseItemKind
import org.daldano.sdk.model.api.ImageType
import org.daldano.sdk.model.api.ItemSortBy
import org.daldano.sdk.model.api.MediaType
import org.daldano.sdk.model.api.SortOrder
import org.daldano.sdk.model.api.UUIDSerializer
import org.daldano.sdk.model.api.UserDto
import org.daldano.sdk.model.api.UserItemDataDto
import java.io.File
import java.net.URI
import java.util.UUID

@Serializable
internal class LibraryUser(val id: UUID, val name: String, val password: String = "")

@Serializable
internal class LibraryFile(
	val serverId: String? = null,
	val users: List<LibraryUser> = emptyList(),
	val items: List<BaseItemDto> = emptyList(),
	val userData: Map<UUID, Map<UUID, UserItemDataDto>> = emptyMap(),
	val trailers: Map<UUID, List<BaseItemDto>> = emptyMap(),
)

internal class Library(val baseUrl: String?, private val folder: File, file: LibraryFile) {
	val serverId = file.serverId
	val users = file.users
	private val raw = file.items.associateBy { it.id }
	val items = file.items.map { fill(it) }
	val trailers = file.trailers.mapValues { (_, list) -> list.map { fill(it) } }
	private val byId = (items + trailers.values.flatten()).associateBy { it.id }
	private val userData = file.userData.mapValues { it.value.toMutableMap() }.toMutableMap()

	// Fills what a server derives: series and season of an episode, parent images, people's names and images.
	private fun fill(item: BaseItemDto): BaseItemDto {
		val season = raw[item.parentId]?.takeIf { item.type == BaseItemKind.EPISODE && it.type == BaseItemKind.SEASON }
		val series = raw[if (item.type == BaseItemKind.SEASON) item.parentId else season?.parentId]
		return item.copy(
			serverId = item.serverId ?: serverId,
			seasonId = item.seasonId ?: season?.id,
			parentIndexNumber = item.parentIndexNumber ?: season?.indexNumber,
			seriesId = item.seriesId ?: series?.id,
			seriesName = item.seriesName ?: series?.name,
			seriesPrimaryImageTag = item.seriesPrimaryImageTag ?: series?.imageTags?.get(ImageType.PRIMARY),
			parentBackdropItemId = item.parentBackdropItemId ?: series?.id?.takeIf { series.backdropImageTags != null },
			parentBackdropImageTags = item.parentBackdropImageTags ?: series?.backdropImageTags,
			parentLogoItemId = item.parentLogoItemId ?: series?.id?.takeIf { series.imageTags?.get(ImageType.LOGO) != null },
			parentLogoImageTag = item.parentLogoImageTag ?: series?.imageTags?.get(ImageType.LOGO),
			people = item.people?.map { person ->
				raw[person.id]?.let { person.copy(name = person.name ?: it.name, primaryImageTag = person.primaryImageTag ?: it.imageTags?.get(ImageType.PRIMARY)) } ?: person
			},
		)
	}

	/**
	 * Tokens here are not issued by a server. Only the text token- followed by a listed user's id
	 * is accepted, and any other value, null included, gives status 401, whereas a server checks
	 * the tokens it issued itself.
	 */
	fun userOf(token: String?) = users.firstOrNull { token == "token-${it.id}" } ?: throw InvalidStatusException(401)

	fun userDto(user: LibraryUser) = UserDto(user.id, user.name, serverId)

	fun item(id: UUID) = byId[id] ?: throw InvalidStatusException(404)

	fun find(id: UUID) = byId[id]

	@Synchronized
	fun data(user: UUID, item: UUID) = userData[user]?.get(item) ?: UserItemDataDto()

	@Synchronized
	fun setData(user: UUID, item: UUID, data: UserItemDataDto) {
		userData.getOrPut(user) { mutableMapOf() }[item] = data
	}

	fun withData(user: UUID, list: List<BaseItemDto>) = list.map { it.copy(userData = data(user, it.id)) }

	fun isUnder(item: BaseItemDto, parent: UUID) = generateSequence(item.parentId) { raw[it]?.parentId }.any { it == parent }

	fun url(dir: String, name: String): String = File(folder, "$dir/$name").toURI().toString()

	companion object {
		private val json = Json { ignoreUnknownKeys = true }

		// baseUrl here is a folder path or file: URL holding library.json rather than a server
		// address. A null baseUrl or a missing or unreadable file becomes ApiClientException.
		fun load(baseUrl: String?): Library = try {
			val folder = if (baseUrl!!.startsWith("file:")) File(URI(baseUrl)) else File(baseUrl)
			Library(baseUrl, folder, json.decodeFromString<LibraryFile>(File(folder, "library.json").readText()))
		} catch (e: Exception) {
			throw ApiClientException("No library at $baseUrl", e)
		}
	}
}

internal val BaseItemDto.data get() = userData ?: UserItemDataDto()

internal val BaseItemDto.mediaType
	get() = when (type) {
		BaseItemKind.MOVIE, BaseItemKind.EPISODE, BaseItemKind.TRAILER, BaseItemKind.TV_CHANNEL -> MediaType.VIDEO
		BaseItemKind.AUDIO_BOOK -> MediaType.AUDIO
		else -> null
	}

internal val episodeOrder = compareBy<BaseItemDto>({ it.parentIndexNumber }, { it.indexNumber })

// The library and the signed-in user (userId when given).
internal fun ApiClient.session(userId: UUID? = null): Pair<Library, UUID> {
	val library = library
	val user = library.userOf(accessToken).id
	return library to (userId ?: user)
}

internal fun List<BaseItemDto>.sorted(sortBy: Collection<ItemSortBy>?, sortOrder: Collection<SortOrder>?): List<BaseItemDto> {
	if (sortBy.isNullOrEmpty()) return this
	val orders = sortOrder.orEmpty().toList()
	return sortedWith(sortBy.mapIndexed { i, by ->
		val comparator: Comparator<BaseItemDto> = when (by) {
			ItemSortBy.SORT_NAME -> compareBy { it.name?.lowercase() }
			ItemSortBy.DATE_CREATED -> compareBy { it.dateCreated }
			ItemSortBy.INDEX_NUMBER -> episodeOrder
			ItemSortBy.PREMIERE_DATE -> compareBy { it.premiereDate }
			ItemSortBy.COMMUNITY_RATING -> compareBy { it.communityRating }
			ItemSortBy.DATE_PLAYED -> compareBy { it.userData?.lastPlayedDate }
		}
		if ((orders.getOrNull(i) ?: orders.lastOrNull()) == SortOrder.DESCENDING) comparator.reversed() else comparator
	}.reduce { a, b -> a.thenComparing(b) })
}

// totalRecordCount counts the items before paging.
internal fun List<BaseItemDto>.page(startIndex: Int? = null, limit: Int? = null) = Response(
	BaseItemDtoQueryResult(drop(startIndex ?: 0).let { if (limit != null) it.take(limit) else it }, size),
)
