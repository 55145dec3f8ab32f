package de.ixsatro.androidapp

import androidx.navigation.NavOptionsBuilder

/**
 * Holds no state, so one instance serves every navigate call.
 */
internal object NavigateClearingBackStack : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        // Pops everything up to and including destination id 0
        builder.popUpTo(0, PopUpToInclusive)
    }
}
