/*
 * Turns on inclusive for a popUpTo step, so the target destination is popped too.
 */
package de.ixsatro.androidapp

import androidx.navigation.PopUpToBuilder

internal object DashboardPopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(builder: PopUpToBuilder) {
        builder.inclusive = true
    }
}
