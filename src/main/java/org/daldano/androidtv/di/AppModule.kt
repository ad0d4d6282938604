/*
 * Declares the Koin graph. Each single is one shared instance, so SessionRepository,
 * AuthenticationRepository, ItemMutationRepository and BackgroundService all use the same
 * ApiClient, and the base URL and token set at sign-in apply to all of them. View models are
 * created per owner, and SearchFragmentDelegate is created fresh on every request. Each get()
 * resolves a constructor argument by type from the graph.
 */
package org.daldano.androidtv.di

import android.content.Context
import org.daldano.androidtv.auth.repository.AuthenticationRepository
import org.daldano.androidtv.auth.repository.SessionRepository
import org.daldano.androidtv.auth.repository.UserRepository
import org.daldano.androidtv.data.repository.ItemMutationRepository
import org.daldano.androidtv.data.service.BackgroundService
import org.daldano.androidtv.ui.home.HomeHeroViewModel
import org.daldano.androidtv.ui.home.SpotlightViewModel
import org.daldano.androidtv.ui.navigation.NavigationRepository
import org.daldano.androidtv.ui.search.SearchFragmentDelegate
import org.daldano.androidtv.ui.search.SearchViewModel
import org.daldano.androidtv.update.UpdateNotices
import org.daldano.androidtv.util.ImageHelper
import org.daldano.androidtv.util.PlaybackHelper
import org.daldano.sdk.api.client.ApiClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

val appModule = module {
	single { ApiClient() }
	single { UserRepository() }
	single { SessionRepository(androidContext(), get(), get()) }
	single { AuthenticationRepository(androidContext(), get(), get()) }
	single { ItemMutationRepository(get()) }
	single { BackgroundService(get()) }
	single { ImageHelper(get()) }
	single { NavigationRepository() }
	single { PlaybackHelper(get(), get()) }
	single { UpdateNotices() }

	viewModel { HomeHeroViewModel(get(), get()) }
	viewModel { SpotlightViewModel(get()) }
	viewModel { SearchViewModel(get()) }
	// The Context must come as a parameter, for example through parametersOf(context); the other
	// argument is resolved from the graph.
	factory { (context: Context) -> SearchFragmentDelegate(context, get()) }
}
