/*
 * Renders a centered, full-width row of two text buttons that open the site's Impressum and
 * Datenschutzerklärung pages, built from the given base URL, through an ACTION_VIEW intent. A
 * small dot separates the buttons.
 */
package de.ixsatro.androidapp.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * Compact row with links to the website's legal pages (Impressum + Datenschutzerklärung).
 * Opens them in the system browser.
 */
@Composable
fun LegalFooter(baseUrl: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val base = baseUrl.trimEnd('/')
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextButton(onClick = {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$base/impressum/")))
        }) {
            Text("Impressum")
        }
        // Dot separator in the muted onSurfaceVariant color, sized smaller than the button labels.
        Text(
            text = "·",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Same pattern as the Impressum button, keeping the trailing slash on the page path.
        TextButton(onClick = {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$base/datenschutzerklaerung/")))
        }) {
            Text("Datenschutzerklärung")
        }
    }
}
