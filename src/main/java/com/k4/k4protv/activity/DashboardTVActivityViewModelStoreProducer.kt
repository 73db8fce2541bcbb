/*
 * Returns the activity's ViewModelStore on each call, so ViewModels created through it are scoped
 * to that activity.
 */
package com.k4.k4protv.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

public class DashboardTVActivityViewModelStoreProducer(
    private val thisViewModels: ComponentActivity
) : Function0<ViewModelStore> {
    public override operator fun invoke(): ViewModelStore = thisViewModels.viewModelStore
}
