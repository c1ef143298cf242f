package com.dorrotix.sales.ui.prospect

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.dorrotix.sales.data.model.Prospect

/** Rows are keyed by the prospect's server id. */
internal fun prospectKeyFunction(prospect: Prospect): Any = prospect.id

/** Opens the activity form for a visit to this prospect. */
internal fun visitProspectAction(onNavigateToNewActivity: (String, String) -> Unit, prospect: Prospect): () -> Unit =
    { onNavigateToNewActivity(prospect.namaToko, "visit") }

/** Opens the activity form for a follow-up of this prospect. */
internal fun followUpProspectAction(onNavigateToNewActivity: (String, String) -> Unit, prospect: Prospect): () -> Unit =
    { onNavigateToNewActivity(prospect.namaToko, "follow_up") }

/** Opens the dialer with the prospect's number. */
internal fun callProspectAction(prospect: Prospect, context: Context): () -> Unit = {
    context.startActivity(
        Intent(Intent.ACTION_DIAL, Uri.parse("tel:${prospect.noWa}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}

/** Opens a WhatsApp chat; a local 08.. number is turned into the international 628.. form. */
internal fun messageProspectAction(prospect: Prospect, context: Context): () -> Unit = {
    val digits = prospect.noWa.filter { it.isDigit() }
    val number = if (digits.startsWith("0")) "62" + digits.drop(1) else digits
    context.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$number")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}

/** Marks the prospect for the convert dialog. */
internal fun convertProspectAction(prospect: Prospect, prospectToConvert: MutableState<Prospect?>): () -> Unit =
    { prospectToConvert.value = prospect }
