/*
 * Dagger component whose single inject method fills NotificationsFragment's injected members. The
 * module has no scope, so each injection builds a new NotificationsPresenterImpl with no
 * arguments.
 */
package com.talnotec.app.main.dependencies

import com.talnotec.app.main.notifications.NotificationsFragment
import com.talnotec.app.main.notifications.NotificationsPresenter
import com.talnotec.app.main.notifications.NotificationsPresenterImpl
import dagger.Component
import dagger.Module
import dagger.Provides

/**
 * Gives the screens their presenters; TalnoTecApp holds one.
 */
@Component(modules = [PresentersModule::class])
interface PresentersComponent {
    fun inject(fragment: NotificationsFragment)
}

@Module
class PresentersModule {
    @Provides
    fun provideNotificationsPresenter(): NotificationsPresenter = NotificationsPresenterImpl()
}
