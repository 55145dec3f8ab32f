/*
 * Renders the e-mail entry part of a lazy list: a single-line outlined field bound to ccEmail,
 * with a full-width submit button below it. Both callbacks are handler objects that work on the
 * caller's MutableState holders. Typing updates ccEmail, and clicking hands ccEmail and the three
 * dialog flags to SubmitClickHandler. The isBusy flag both disables the button and switches its
 * content to a spinner.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.EmailSubmitItem(
    ccEmail: MutableState<String>,
    isBusy: MutableState<Boolean>,
    showInvalidEmailDialog: MutableState<Boolean>,
    showNoEmailConfirmDialog: MutableState<Boolean>,
    showFinalSubmitConfirmDialog: MutableState<Boolean>,
    label: @Composable () -> Unit
) {
    Spacer(modifier = Modifier.height(16.dp))
    // Cached once without keys, so later recompositions reuse the handler built around the first
    // ccEmail holder.
    val onValueChange = remember { EmailChangeHandler(ccEmail) }
    OutlinedTextField(
        value = ccEmail.value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = label,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        singleLine = true
    )
    Spacer(modifier = Modifier.height(8.dp))
    val onSubmit = remember {
        SubmitClickHandler(ccEmail, showInvalidEmailDialog, showNoEmailConfirmDialog, showFinalSubmitConfirmDialog)
    }
    Button(
        onClick = onSubmit,
        modifier = Modifier.fillMaxWidth(),
        enabled = !isBusy.value,
        content = { SubmitButtonContent(isBusy) }
    )
}
