/*
 * Builds the bottom card of the activity form: a header row with a status dot, a badge naming the
 * activity type and outlet and, for sales orders, the entered weight, followed by a full-width
 * save button. The class receives all its inputs through the constructor and draws them when
 * invoked. Two top-level functions supply the button's click handler and its label. Reading
 * formState.value during composition makes the card redraw whenever the form state changes.
 */
package com.dorrotix.sales.ui.activity

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotix.sales.ui.theme.IktBrandPrimary
import com.dorrotix.sales.ui.theme.IktGreen
import com.dorrotix.sales.ui.theme.IktTextDark

/* ────────────────────────────────────────────────────────────────────────────
 * Isi kartu progres formulir aktivitas beserta tombol simpan
 * ──────────────────────────────────────────────────────────────────────────── */
internal class SummarySubmitCardContent(
    private val isRouteDateLocked: Boolean,
    private val formProgress: Int,
    private val formState: State<ActivityFormState>,
    private val viewModel: ActivityViewModel,
    private val context: Context,
    private val onNavigateBack: () -> Unit,
    private val inputModeManual: MutableState<Boolean>
) {
    /**
     * Declared as operator invoke, so a holder can call the instance directly, like a composable
     * function.
     */
    @Composable
    operator fun invoke(
        cardScope: ColumnScope
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // ── Header Progress (Left: Type, Right: Weight KPI) ──
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The dot turns green only at exactly 100; any other progress value keeps the
                    // brand colour.
                    Box(modifier = Modifier.size(8.dp).background(if (formProgress == 100) IktGreen else IktBrandPrimary, shape = CircleShape))
                    // Known type codes map to display labels, and any other code is shown
                    // upper-cased as it stands, so an empty type yields an empty badge.
                    val actBadge = when (formState.value.activityType) {
                        "visit" -> "VISIT"
                        "order" -> "SALES ORDER"
                        "follow_up" -> "FOLLOW UP"
                        "prospek" -> "PROSPEK"
                        else -> formState.value.activityType.uppercase()
                    }
                    // A blank or whitespace-only client name shows the placeholder prompt instead,
                    // and long text is cut to one line with an ellipsis.
                    Text(actBadge + " • " + (if (formState.value.clientName.isBlank()) "Pilih Outlet" else formState.value.clientName), fontSize = 12.sp, fontWeight = FontWeight.Bold, color = IktTextDark, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                if (formState.value.activityType == "order" && formState.value.meatWeightKg.isNotBlank()) {
                    // Text that cannot be parsed counts as 0.0, which hides the weight label:
                    // "abc" shows nothing.
                    val kg = formState.value.meatWeightKg.toDoubleOrNull() ?: 0.0
                    if (kg > 0) {
                        // The raw entered text is shown rather than the parsed number, so "012"
                        // appears as "012 Kg".
                        Text(formState.value.meatWeightKg + " Kg", fontSize = 12.sp, fontWeight = FontWeight.ExtraBold, color = IktBrandPrimary, fontFamily = FontFamily.Monospace)
                    }
                }
            }

            // ── Tombol Simpan ──
            val isSalesOrder = formState.value.activityType == "order"
            // The button stays disabled while a submit is running or the route date is locked. The
            // click lambda is built anew on each composition, capturing the current isSalesOrder.
            Button(
                onClick = submitClick(viewModel, isSalesOrder, context, onNavigateBack),
                modifier = Modifier.fillMaxWidth().height(54.dp),
                enabled = !formState.value.isSubmitting && !isRouteDateLocked,
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = when {
                        // The lock is checked first, so its colour wins over any progress value.
                        isRouteDateLocked -> Color(0xFF64748B)
                        // At 60 or more the button gets the brand colour; below that it is greyed
                        // but still clickable if enabled.
                        formProgress >= 60 -> IktBrandPrimary
                        else -> Color(0xFF94A3B8)
                    },
                    contentColor = Color.White,
                    disabledContainerColor = if (isRouteDateLocked) Color(0xFF94A3B8) else Color(0xFFCBD5E1),
                    disabledContentColor = Color.White.copy(alpha = 0.8f)
                ),
                content = submitContent(isRouteDateLocked, isSalesOrder, formState, inputModeManual)
            )
        }
    }
}

/**
 * Saves through the view model and goes back once it succeeds. After a sales order the accounting
 * app is opened so the order can be entered there too.
 */
internal fun submitClick(
    viewModel: ActivityViewModel,
    isSalesOrder: Boolean,
    context: Context,
    onNavigateBack: () -> Unit
): () -> Unit = {
    viewModel.submitActivity {
        // This runs inside the callback given to submitActivity, so it happens only when the view
        // model invokes that callback.
        if (isSalesOrder) openAccurateAppOrWeb(context)
        // The app is launched first and the screen is popped afterwards.
        onNavigateBack()
    }
}

/**
 * Returns a composable lambda for the Button content slot, and state is read inside it so the
 * label follows changes.
 */
internal fun submitContent(
    isRouteDateLocked: Boolean,
    isSalesOrder: Boolean,
    formState: State<ActivityFormState>,
    inputModeManual: MutableState<Boolean>
): @Composable RowScope.() -> Unit = {
    val label = when {
        // The conditions are tried in order, so a locked route shows its label even while a submit
        // is running.
        isRouteDateLocked -> "Rute Terkunci (Bukan Jadwal Hari Ini)"
        formState.value.isSubmitting -> "Menyimpan..."
        isSalesOrder -> "Simpan Sales Order"
        // The registration label appears only for prospects entered in manual mode; other
        // prospects fall through to the default label.
        inputModeManual.value && formState.value.activityType == "prospek" -> "Daftarkan Prospek Baru"
        else -> "Simpan Aktivitas"
    }
    Text(label, fontSize = 15.sp, fontWeight = FontWeight.Bold)
}
