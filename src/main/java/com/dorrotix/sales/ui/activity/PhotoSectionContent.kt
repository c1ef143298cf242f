/*
 * Shows the photo block of the activity form: a preview of the captured bitmap when one exists, a
 * status line, and two actions. The "Detail Foto" button runs OpenCameraAction. That action checks
 * the camera permission, then creates a cache-dir file and hands its FileProvider URI to the
 * full-size capture launcher. If building the URI throws, it falls back to the preview launcher.
 * The refresh icon runs RetakePhotoAction, which only asks the view model to remove the photo. The
 * new temp file is written into the caller-owned MutableState before any launch.
 */
package com.dorrotix.sales.ui.activity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File

import com.dorrotix.sales.ui.theme.IktGreen

/**
 * Holds no state of its own and only reads what the caller passes in; each recomposition builds
 * fresh action objects for the two click handlers.
 */
@Composable
internal fun PhotoSectionContent(
    capturedBitmap: Bitmap?,
    formState: State<ActivityFormState>,
    context: Context,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    takePictureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    takePicturePreviewLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    currentCameraTempFile: MutableState<File?>,
    viewModel: ActivityViewModel
) {
    Column(
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // With no bitmap, only the status row below is drawn.
        if (capturedBitmap != null) {
            // Landscape photos get a shorter preview box than portrait ones
            val isLandscapePhoto = capturedBitmap.width > capturedBitmap.height
            // Width must strictly exceed height, so 4000x3000 gets 190dp while 3000x4000 and
            // square images both get 260dp.
            val photoHeight = if (isLandscapePhoto) 190.dp else 260.dp

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(photoHeight)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFF0F172A)),
                contentAlignment = Alignment.Center
            ) {
                // Fit keeps the whole photo visible inside the fixed-height box, leaving the dark
                // background showing on the sides or top and bottom.
                Image(
                    bitmap = capturedBitmap.asImageBitmap(),
                    contentDescription = "Foto Visit",
                    modifier = Modifier
                        .fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Falls back to the fixed label whenever the form state has no photoTimestamp.
            val displayMessage = formState.value.photoTimestamp ?: "Foto Terverifikasi"

            Text(
                text = displayMessage,
                color = IktGreen,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {

                // Clicking this starts a camera capture, or a permission request, through
                // OpenCameraAction rather than showing anything.
                OutlinedButton(
                    onClick = OpenCameraAction(
                        context,
                        cameraPermissionLauncher,
                        takePictureLauncher,
                        takePicturePreviewLauncher,
                        currentCameraTempFile
                    ),
                    modifier = Modifier.height(30.dp),
                    shape = RoundedCornerShape(6.dp),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp)
                ) {
                    Icon(
                        Icons.Default.Info,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = Color(0xFF37474A)
                    )
                    Spacer(modifier = Modifier.width(3.dp))
                    Text(
                        "Detail Foto",
                        fontSize = 11.sp,
                        color = Color(0xFF37474A),
                        fontFamily = FontFamily.Monospace
                    )
                }

                // This click only clears the photo through the view model; it does not open the
                // camera itself.
                IconButton(
                    onClick = RetakePhotoAction(viewModel),
                    modifier = Modifier.size(30.dp)
                ) {
                    Icon(
                        Icons.Default.Refresh,
                        contentDescription = "Retake",
                        modifier = Modifier.size(15.dp),
                        tint = Color(0xFFEF5350)
                    )
                }
            }
        }
    }
}

/** Opens the camera when permission is there, otherwise asks for it first. */
internal class OpenCameraAction(
    private val context: Context,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val takePictureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val takePicturePreviewLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    private val currentCameraTempFile: MutableState<File?>
) : () -> Unit {
    /**
     * Acts as the click lambda, so it runs once per tap with the context and launchers captured at
     * composition time.
     */
    override fun invoke() {
        val hasCamPerm = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        // Without the permission, this tap only launches the request and returns, so no capture
        // happens on this tap.
        if (!hasCamPerm) {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            return
        }
        try {
            // The millisecond timestamp gives each capture its own name, camera_raw_<millis>.jpg,
            // inside the app cache directory.
            val photoFile = File(context.cacheDir, "camera_raw_${System.currentTimeMillis()}.jpg")
            // This is set before the URI is built, so if getUriForFile throws, the state still
            // points at this file even though the preview path is used.
            currentCameraTempFile.value = photoFile
            // The authority is the package name plus ".fileprovider", and getUriForFile throws if
            // no matching provider covers the cache path, which sends control to the catch.
            val photoUri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", photoFile)
            takePictureLauncher.launch(photoUri)
        } catch (e: Exception) {
            // The preview contract takes no URI and returns a small Bitmap directly, so no file is
            // written on this path.
            takePicturePreviewLauncher.launch(null)
        }
    }
}

/** Drops the attached photo so a new one can be taken. */
internal class RetakePhotoAction(private val viewModel: ActivityViewModel) : () -> Unit {
    override fun invoke() {
        // All removal logic lives in the view model; this class only adapts it to a () -> Unit
        // click handler.
        viewModel.removePhoto()
    }
}
