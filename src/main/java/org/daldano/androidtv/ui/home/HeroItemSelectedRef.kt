/*
 * Wraps HomeRowsFragment.onHeroItemSelected as a plain function object, forwarding each selected
 * item unchanged.
 */
package org.daldano.androidtv.ui.home

import org.daldano.sdk.model.api.BaseItemDto

internal class HeroItemSelectedRef(
    private val receiver: HomeRowsFragment,
) : Function1<BaseItemDto, Unit> {
    override fun invoke(item: BaseItemDto) {
        receiver.onHeroItemSelected(item)
    }
}
