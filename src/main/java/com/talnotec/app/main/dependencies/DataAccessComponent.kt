/*
 * Dagger component whose single inject method fills NotificationsPresenterImpl's injected members.
 * Its module has no scope, so each request gets a new NotificationsProviderImpl.
 */
package com.talnotec.app.main.dependencies

import com.talnotec.app.main.notifications.NotificationsPresenterImpl
import com.talnotec.app.main.notifications.NotificationsProvider
import com.talnotec.app.main.notifications.NotificationsProviderImpl
import dagger.Component
import dagger.Module
import dagger.Provides

/**
 * Gives the presenters their data providers.
 */
@Component(modules = [DataAccessModule::class])
interface DataAccessComponent {
    fun inject(presenter: NotificationsPresenterImpl)
}

@Module
class DataAccessModule {
    @Provides
    fun provideNotificationsProvider(): NotificationsProvider = NotificationsProviderImpl()
}
