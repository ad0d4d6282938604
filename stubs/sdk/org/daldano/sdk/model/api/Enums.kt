// Part of the SDK replacement (stand-in for the media server SDK): the enums.
package org.daldano.sdk.model.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only these nine item kinds exist in this stub, and kotlinx.serialization rejects any other name
 * when decoding.
 */
@Serializable
enum class BaseItemKind {
	@SerialName("Movie") MOVIE,
	@SerialName("Series") SERIES,
	@SerialName("Season") SEASON,
	@SerialName("Episode") EPISODE,
	@SerialName("Person") PERSON,
	@SerialName("TvChannel") TV_CHANNEL,
	@SerialName("CollectionFolder") COLLECTION_FOLDER,
	@SerialName("AudioBook") AUDIO_BOOK,
	@SerialName("Trailer") TRAILER,
}

@Serializable
enum class CollectionType {
	@SerialName("movies") MOVIES,
	@SerialName("tvshows") TVSHOWS,
	@SerialName("livetv") LIVETV,
}

@Serializable
enum class ImageType {
	@SerialName("Primary") PRIMARY,
	@SerialName("Backdrop") BACKDROP,
	@SerialName("Logo") LOGO,
	@SerialName("Thumb") THUMB,
}

@Serializable
enum class PersonKind {
	@SerialName("Actor") ACTOR,
	@SerialName("Director") DIRECTOR,
	@SerialName("Writer") WRITER,
	@SerialName("Unknown") UNKNOWN,
}

enum class ItemFilter { IS_FAVORITE, IS_PLAYED, IS_UNPLAYED, IS_RESUMABLE }

enum class ItemSortBy { SORT_NAME, DATE_CREATED, INDEX_NUMBER, PREMIERE_DATE, COMMUNITY_RATING, DATE_PLAYED }

enum class SortOrder { ASCENDING, DESCENDING }

enum class MediaType { VIDEO, AUDIO }

enum class ItemFields { OVERVIEW, GENRES, PEOPLE, MEDIA_SOURCES, DATE_CREATED, PRIMARY_IMAGE_ASPECT_RATIO, CHILD_COUNT }
