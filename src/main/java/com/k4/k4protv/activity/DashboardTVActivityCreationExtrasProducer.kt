/*
 * Gives a lazily created ViewModel the caller's creation extras, falling back to the activity's
 * default extras when no producer was given.
 */
package com.k4.k4protv.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

public class DashboardTVActivityCreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val thisViewModels: ComponentActivity
) : Function0<CreationExtras> {
    public override operator fun invoke(): CreationExtras = extrasProducer?.invoke() ?:
            thisViewModels.defaultViewModelCreationExtras
}
