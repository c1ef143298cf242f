/*
 * Draws the sign-in screen as a scrolling column that reads every value it shows from the view
 * model's state flow and sends each edit and the sign-in tap back to that view model. The screen
 * holds only two pieces of its own state: whether the server dialog is open, and the URL being
 * typed into it. The error banner shows only while the state carries an error message, and it
 * holds the only button that opens the server dialog. Saving in the dialog hands the draft URL to
 * the view model, while cancelling or dismissing just closes it.
 */
package com.dorrotix.sales.ui.login

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotix.sales.R
import com.dorrotix.sales.data.api.DEFAULT_API_BASE_URL
import com.dorrotix.sales.ui.theme.BorderSubtle
import com.dorrotix.sales.ui.theme.CanvasBg
import com.dorrotix.sales.ui.theme.IktBrandPrimary
import com.dorrotix.sales.ui.theme.PrimaryBrand
import com.dorrotix.sales.ui.theme.PrimaryBrandSubtle
import com.dorrotix.sales.ui.theme.SurfaceCard
import com.dorrotix.sales.ui.theme.TextMuted
import com.dorrotix.sales.ui.theme.TextPrimary

@Composable
fun LoginScreen(
    viewModel: LoginViewModel,
    onLoginSuccess: (role: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsState recomposes on each new emission, so the fields, the banner and the button
    // below are all drawn from this one snapshot of state.
    val uiState by viewModel.uiState.collectAsState()
    // Remembered without a key, so the dialog's open or closed flag survives recompositions but
    // resets if this composable leaves composition.
    var showServerDialog by remember { mutableStateOf(false) }
    // Keyed on the stored base URL, so the draft is re-created whenever that stored value changes.
    // For example, with a draft of "x" and a stored "a", a stored value that becomes "b" resets
    // the draft to "b".
    var tempServerUrl by remember(uiState.apiBaseUrl) { mutableStateOf(uiState.apiBaseUrl) }

    // The scaffold's inner padding is applied before verticalScroll and the 20 dp after it. The
    // content therefore stays clear of the scaffold area, while the 20 dp margin scrolls with the
    // content.
    Scaffold(
        containerColor = CanvasBg,
    ) { padding ->
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // This spacer is added to the 18 dp gap from spacedBy, which pushes the logo further
            // down from the top.
            Spacer(Modifier.height(16.dp))

            // Modifier order matters here. Clip comes before background and border so the white
            // fill and the ring are both circular, and the final 6 dp padding insets the image
            // inside the ring.
            Image(
                painter = painterResource(id = R.drawable.logo_ikt),
                contentDescription = "Logo Contoh Pangan Nusantara",
                modifier = Modifier
                    .size(80.dp)
                    .clip(CircleShape)
                    .background(Color.White)
                    .border(2.dp, BorderSubtle, CircleShape)
                    .padding(6.dp)
            )

            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = "SFA : Sales Force Activity",
                    fontSize = 20.sp,
                    color = IktBrandPrimary,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 1.sp,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = "Contoh Pangan Nusantara",
                    fontSize = 14.sp,
                    color = TextPrimary,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "Sales Force Automation & Monitoring",
                    fontSize = 12.sp,
                    color = TextMuted,
                )
            }

            Spacer(Modifier.height(4.dp))

            // The whole banner depends on this null check. Because the server settings button sits
            // inside it, that dialog can be reached only while an error message is set.
            if (uiState.errorMessage != null) {
                // The border reuses the brand colour at 30 percent alpha to tint the outline of
                // the subtle fill.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    color = PrimaryBrandSubtle,
                    border = BorderStroke(1.dp, PrimaryBrand.copy(alpha = 0.3f))
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text(
                            uiState.errorMessage.toString(),
                            color = PrimaryBrand,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                        )

                        // Opens the server dialog pre-filled with the current base URL
                        TextButton(
                            onClick = {
                                tempServerUrl = uiState.apiBaseUrl
                                showServerDialog = true
                            },
                        ) {
                            Text(
                                text = "Konfigurasi Server API",
                                fontSize = 12.sp,
                                color = TextMuted,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
            }

            // The border is given the same 14 dp rounded shape as the card, so the outline follows
            // the rounded corners.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, BorderSubtle, RoundedCornerShape(14.dp)),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = SurfaceCard)
            ) {
                Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(
                        text = "Masuk Akun",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = TextPrimary
                    )

                    // Both fields are controlled: they show the view model's value and forward
                    // each keystroke by method reference. A typed character appears only after the
                    // view model emits the updated state.
                    MeatTextField(
                        value = uiState.username,
                        onValueChange = viewModel::onUsernameChange,
                        label = "Username / NIP / Kode",
                        singleLine = true
                    )

                    // KeyboardType.Password asks the input method for a password-style keyboard
                    // for this field.
                    MeatTextField(
                        value = uiState.password,
                        onValueChange = viewModel::onPasswordChange,
                        label = "Kata Sandi",
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    )

                    // The success callback is passed into login, so the view model decides when to
                    // call it and with which role. Disabling the button while loading stops a
                    // second tap from starting another login.
                    MeatButton(
                        onClick = { viewModel.login(onLoginSuccess) },
                        enabled = !uiState.isLoginLoading,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // While loading, a small spinner and an 8 dp gap are placed before the
                        // label, and the label changes to the processing text.
                        if (uiState.isLoginLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                strokeWidth = 2.dp,
                                color = Color.White
                            )
                            Spacer(Modifier.width(8.dp))
                        }
                        Text(if (uiState.isLoginLoading) "Memproses" else "Masuk")
                    }
                }
            }
        }
    }

    // The dialog sits outside the Scaffold but in the same composable, so it is drawn whenever the
    // flag is true, on top of the screen.
    if (showServerDialog) {
        AlertDialog(
            onDismissRequest = { showServerDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        viewModel.updateServerUrl(tempServerUrl)
                        showServerDialog = false
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = PrimaryBrand,
                        contentColor = Color.White
                    )
                ) {
                    // The confirm click saves through the view model before clearing the flag, so
                    // the draft is handed over even though the dialog then leaves composition.
                    Text("Simpan")
                }
            },
            dismissButton = {
                TextButton(onClick = { showServerDialog = false }) {
                    // Cancelling, like dismissing outside the dialog, only closes it and sends
                    // nothing to the view model. The draft stays as typed until the banner button
                    // resets it from the stored URL.
                    Text("Batal")
                }
            },
            title = {
                Text("Server API")
            },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // This text sits in a start-aligned column, unlike the centred main screen.
                    Text(
                        text = "Tentukan URL backend server API yang digunakan untuk sinkronisasi data:",
                        fontSize = 12.sp,
                        color = TextMuted
                    )
                    // Edits change only the local draft. Nothing reaches the view model until the
                    // save button is pressed.
                    OutlinedTextField(
                        value = tempServerUrl,
                        onValueChange = { tempServerUrl = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Base URL") },
                        singleLine = true,
                    )
                    // Reset fills the draft with the default base URL constant but does not save
                    // it, so the save button still has to be pressed. Zero content padding keeps
                    // the button flush with the field above.
                    TextButton(
                        onClick = { tempServerUrl = DEFAULT_API_BASE_URL },
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        // The reset action stays inside the dialog, so a mistyped URL can be
                        // restored without leaving this screen.
                        Text("Reset")
                    }
                }
            }
        )
    }
}
