/*
 * Fills the submit button with an 18 dp spinner while isBusy is true, and otherwise with a fixed
 * German label.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.SubmitButtonContent(
    isBusy: MutableState<Boolean>
) {
    // Reading isBusy.value here makes the button content recompose whenever the flag flips.
    if (isBusy.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            strokeWidth = 2.dp
        )
    } else {
        Text(text = "5. Per E-Mail einreichen")
    }
}
