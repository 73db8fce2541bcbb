/*
 * Returns the activity's default ViewModelProvider factory each time it is invoked, for use as a
 * lazy factory producer.
 */
package com.k4.k4protv.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

public class DashboardTVActivityFactoryProducer(
    private val thisViewModels: ComponentActivity
) : Function0<ViewModelProvider.Factory> {
    public override operator fun invoke(): ViewModelProvider.Factory = thisViewModels.defaultViewModelProviderFactory
}
