/*
 * Renders the GPS step of the new-activity form as three stacked parts: a header with a step
 * number and a status badge, a full-width button, and a read-only text field that shows the
 * captured location. Every colour, label and icon choice depends on one flag,
 * formState.value.isGpsActive. The card and the small factory functions that build its slot
 * lambdas all read that flag. The button's handler runs a chain of checks: location permission
 * first, then whether GPS hardware is on, and only then a check-in request to the view model. The
 * result of a check-in comes back only through formState, never as a return value of the handler.
 */
package com.dorrotix.sales.ui.activity

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import android.Manifest
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorrotix.sales.data.location.GpsTracker
import com.dorrotix.sales.ui.theme.IktBrandPrimary
import com.dorrotix.sales.ui.theme.IktGreen
import com.dorrotix.sales.ui.theme.StatusAmberBg
import com.dorrotix.sales.ui.theme.TextPrimary

/** Card content for the GPS location step of the new-activity form. */
@Composable
internal fun ColumnScope.GpsLocationCardContent(
    gpsTracker: GpsTracker,
    viewModel: ActivityViewModel,
    formState: State<ActivityFormState>,
    showGpsSettingsDialog: MutableState<Boolean>,
    locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
) {
    // An inner column adds 16dp of padding around the whole card body, inside the ColumnScope the
    // caller supplies.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier.size(20.dp).background(IktBrandPrimary, RoundedCornerShape(4.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "3",
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Text(
                    text = "LOKASI GPS",
                    color = TextPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // Both the badge background and its border switch on isGpsActive. The badge text comes
            // from getGpsStatusContent, which reads the same flag, so the text colour always
            // matches the frame.
            Surface(
                shape = RoundedCornerShape(4.dp),
                color = if (formState.value.isGpsActive) Color(0xFFF0FDF4) else StatusAmberBg,
                border = BorderStroke(
                    width = 1.dp,
                    color = if (formState.value.isGpsActive) Color(0xFFBBF7D0) else Color(0xFFFDE68A),
                ),
                content = getGpsStatusContent(formState),
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        // A new onClick lambda is built on each recomposition. It captures the tracker, view
        // model, launcher and dialog flag passed into this card.
        Button(
            onClick = getButtonOnClick(gpsTracker, viewModel, locationPermissionLauncher, showGpsSettingsDialog),
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = if (formState.value.isGpsActive) IktGreen else IktBrandPrimary, contentColor = Color.White),
            content = getButtonContent(formState),
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The field is read-only and its onValueChange does nothing, so typing cannot change it.
        // Its text changes only when formState's location changes.
        val location = formState.value.location
        OutlinedTextField(
            value = location,
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            placeholder = getLocationPlaceholder(),
            leadingIcon = getLocationLeadingIcon(formState),
            trailingIcon = getLocationTrailingIcon(formState),
            singleLine = true,
            shape = RoundedCornerShape(10.dp),
        )
    }
}

/** Badge text of the GPS status: green once checked in, amber before. */
internal fun getGpsStatusContent(formState: State<ActivityFormState>): @Composable () -> Unit = {
    Text(
        text = if (formState.value.isGpsActive) "TERVERIFIKASI" else "BELUM CHECK-IN",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = if (formState.value.isGpsActive) Color(0xFF15803D) else Color(0xFFB45309),
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Each click does exactly one of three things, in priority order. Without permission it requests
 * both fine and coarse location. With permission but the GPS hardware off, it raises the
 * settings-dialog flag. With both in place, it starts a check-in. For example, with permission
 * granted and GPS off, the first check fails to match, the second matches, and no check-in happens
 * on that click.
 */
internal fun getButtonOnClick(
    gpsTracker: GpsTracker,
    viewModel: ActivityViewModel,
    locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    showGpsSettingsDialog: MutableState<Boolean>,
): () -> Unit = {
                            if (!gpsTracker.checkPermission()) {
                                // The permission result goes to whatever callback the launcher was
                                // registered with. This handler does not wait for it, so the user
                                // must tap again once permission is granted.
                                locationPermissionLauncher.launch(
                                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                                )
                            } else if (!gpsTracker.isGpsHardwareEnabled()) {
                                // Only sets the flag to true; nothing in this function sets it
                                // back to false.
                                showGpsSettingsDialog.value = true
                            } else {
                                // Reached only when permission is granted and the hardware is
                                // enabled. The tracker is handed over so the view model can read a
                                // location from it.
                                viewModel.triggerGpsCheckIn(gpsTracker)
                            }
}

/**
 * Once a location is active, the label switches to the "Ambil Ulang" wording, and the same button
 * can check in again.
 */
internal fun getButtonContent(formState: State<ActivityFormState>): @Composable RowScope.() -> Unit = {
    Text(
        text = if (formState.value.isGpsActive) "Ambil Ulang Lokasi GPS" else "Ambil Lokasi GPS",
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Shown only while the field's value is empty, which happens before any location is captured.
 */
internal fun getLocationPlaceholder(): @Composable () -> Unit = {
    Text("Lokasi belum diambil", fontSize = 12.sp)
}

/**
 * The null contentDescription marks the icon as decorative for accessibility services. Its tint
 * follows isGpsActive, like the button colour.
 */
internal fun getLocationLeadingIcon(formState: State<ActivityFormState>): @Composable () -> Unit = {
    Icon(
        Icons.Default.LocationOn,
        contentDescription = null,
        tint = if (formState.value.isGpsActive) IktGreen else IktBrandPrimary,
    )
}

/**
 * Returns null rather than an empty lambda when inactive, so the text field shows no trailing icon
 * at all until a location is verified.
 */
internal fun getLocationTrailingIcon(formState: State<ActivityFormState>): (@Composable () -> Unit)? =
    if (formState.value.isGpsActive) {
        { Icon(Icons.Default.CheckCircle, contentDescription = "GPS aktif", tint = IktGreen) }
    } else null
