/*
 * Builds the form for recording a new sales activity and holds one helper that opens an external
 * app from a fixed list of packages. NewActivityScreen reads form data from
 * ActivityViewModel.formState and sends every edit back through viewModel calls. Each local flag
 * is kept as a remembered State object next to a delegated var, so helper composables and action
 * objects can read and write the same value the screen shows. Camera capture runs in order:
 * permission request, a temporary cache file, full capture, watermarking, then attachPhoto. Route
 * parameters prefill the form once per distinct set of values, and ActivityGridItem draws one tile
 * in the activity-type grid.
 */
package com.dorrotix.sales.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.dorrotix.sales.data.location.GpsTracker
import com.dorrotix.sales.data.util.TimeMarkWatermarker
import com.dorrotix.sales.ui.theme.BorderSubtle
import com.dorrotix.sales.ui.theme.CanvasBg
import com.dorrotix.sales.ui.theme.CrmRedBg
import com.dorrotix.sales.ui.theme.IktBrandPrimary
import com.dorrotix.sales.ui.theme.IktGreen
import com.dorrotix.sales.ui.theme.IktTextDark
import com.dorrotix.sales.ui.theme.SurfaceCard
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Membuka aplikasi Accurate yang terpasang. Bila tidak ada yang bisa dibuka,
 * membuka halaman aplikasi di Play Store, atau di browser sebagai cadangan terakhir.
 */
fun openAccurateAppOrWeb(context: Context) {
    // Both launch strategies below go through this PackageManager, and each package is tried with
    // strategy A and then strategy B before the loop moves on.
    val pm = context.packageManager
    // Order matters: the first package that can be launched wins, so an earlier entry is preferred
    // when several are installed.
    val accurateLitePackages = listOf(
        "com.cpssoft.mobile.alpha",
        "com.cpssoft.accurate.lite",
        "com.cpssoft.accurate.online",
        "com.cpssoft.accurate.pos"
    )
    
    // 1. Coba buka salah satu aplikasi Accurate yang terpasang
    for (pkg in accurateLitePackages) {
        // A. Launch intent bawaan paket
        try {
            // Returns null when the package is missing or has no launcher entry. Any exception
            // here is swallowed so that strategy B still runs for the same package.
            val launchIntent = pm.getLaunchIntentForPackage(pkg)
            if (launchIntent != null) {
                // NEW_TASK is required because the Context passed in may not be an Activity.
                // RESET_TASK_IF_NEEDED brings an existing task of that app to the front in its
                // launch state.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                context.startActivity(launchIntent)
                // Returning here stops the search, so later packages and the store fallbacks are
                // never tried.
                return
            }
        } catch (e: Exception) { }
        
        // B. Cari activity launcher paket secara langsung
        try {
            // getPackageInfo throws PackageManager.NameNotFoundException for a package that is not
            // installed, and the catch then moves on to the next package without building an
            // intent.
            pm.getPackageInfo(pkg, 0) // Throws if the package is not installed
            val directIntent = Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
                setPackage(pkg)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            }
            // resolveActivity returns null when no activity in the package handles MAIN plus
            // LAUNCHER, so startActivity is only called when something can receive the intent.
            if (directIntent.resolveActivity(pm) != null) {
                context.startActivity(directIntent)
                return
            }
        } catch (e: Exception) { }
    }

    // 2. Buka halaman aplikasi di Play Store
    try {
        // This first store attempt is pinned to the Play Store package. When that app is absent,
        // startActivity throws and control drops to the unpinned market link.
        val playStoreIntent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.cpssoft.mobile.alpha")).apply {
            setPackage("com.android.vending") // Play Store
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(playStoreIntent)
    } catch (e: Exception) {
        // 3. Link market:// tanpa membatasi ke aplikasi Play Store
        try {
            // The same market: link without setPackage, so any installed app that handles market:
            // URIs can take it.
            val playStoreIntent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.cpssoft.mobile.alpha")).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(playStoreIntent)
        } catch (e2: Exception) {
            // 4. Cadangan terakhir: halaman Play Store lewat browser
            val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.cpssoft.mobile.alpha")).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Reached only when no app accepted the market: link. The https page opens in whatever
            // handles web links.
            context.startActivity(intent)
        }
    }
}

/**
 * Entry screen for a new activity. The optional parameters come from a route and prefill the form:
 * customerId, clientName, routeId, routeType and targetPurpose go to prefillFromRoute,
 * initialPhotoPath is attached as the photo, and plannedDate only decides the date lock and its
 * banner. The form body has six stacked cards. The visit photo card and the order value card
 * appear only for the matching activityType. Two dialogs, the outlet picker and the GPS prompt,
 * are drawn after the Scaffold when their flags are set.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewActivityScreen(
    viewModel: ActivityViewModel,
    customerId: Int? = null,
    clientName: String? = null,
    initialPhotoPath: String? = null,
    routeId: Int? = null,
    routeType: String? = null,
    targetPurpose: String? = null,
    plannedDate: String? = null,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The State object itself, not just its value, is passed to the child composables so they read
    // the latest form without taking a snapshot.
    val formStateState = viewModel.formState.collectAsState()
    val formState by formStateState
    // Controls whether the outlet picker dialog at the end of this composable is shown.
    // onCustomerSelected receives the State so it can close the dialog after a pick.
    val showCustomerPickerState = remember { mutableStateOf(false) }
    var showCustomerPicker by showCustomerPickerState
    val showGpsSettingsDialogState = remember { mutableStateOf(false) }
    var showGpsSettingsDialog by showGpsSettingsDialogState
    // Local mirror of the registered-or-new outlet toggle. Each toggle click updates it together
    // with viewModel.setNewOutletMode, and it decides which client fields are shown.
    val inputModeManualState = remember { mutableStateOf(false) }
    var inputModeManual by inputModeManualState
    // Held at screen level rather than inside the dialog, so the search text survives closing and
    // reopening the picker.
    val customerSearchQueryState = remember { mutableStateOf("") }
    var customerSearchQuery by customerSearchQueryState

    // The value must be one of the strings in the picker's segments list for its chip to look
    // selected. "Semua" turns the segment filter off.
    val selectedSegmentFilterState = remember { mutableStateOf("Semua") }
    var selectedSegmentFilter by selectedSegmentFilterState

    // Rute terkunci bila tanggal rencana bukan hari ini
    val todayYmd = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) }
    // Only the first ten characters are compared with today's yyyy-MM-dd, so a date followed by a
    // time still counts as today. A null or blank plannedDate is never locked. todayYmd is
    // computed once per composition, and this value is recomputed only when plannedDate changes.
    val isRouteDateLocked = remember(plannedDate) {
        val rawDate = plannedDate?.trim() ?: ""
        if (rawDate.isBlank()) return@remember false
        !rawDate.take(10).equals(todayYmd)
    }

    val context = LocalContext.current
    // Remembered so the same tracker instance is used by the permission callback, the GPS card and
    // the settings dialog across recompositions.
    val gpsTracker = remember { GpsTracker(context) }

    // File sementara untuk hasil kamera
    val currentCameraTempFileState = remember { mutableStateOf<File?>(null) }
    // Written just before the full-size capture starts and read back in its result callback. This
    // shared slot is how the callback knows which file the camera wrote into.
    var currentCameraTempFile by currentCameraTempFileState

    // 1. Kamera penuh: simpan ke file sementara lalu beri watermark
    val takePictureLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        if (success) {
            // A successful result with a missing file is ignored, so nothing is attached in that
            // case.
            val tempFile = currentCameraTempFile
            if (tempFile != null && tempFile.exists()) {
                // The watermark text uses the form values at the time of the result. When no
                // location has been captured yet, a fixed placeholder sentence is stamped instead
                // of an empty string.
                val stampedPath = TimeMarkWatermarker.stampWatermarkFromFile(
                    tempFile.absolutePath,
                    context,
                    formState.clientName,
                    if (formState.location.isNotBlank()) formState.location else "Lokasi GPS belum diambil"
                )
                // The path returned by the watermarker, not the raw temp file, becomes the form
                // photo. This is why the raw file can be deleted right after.
                viewModel.attachPhoto(stampedPath)
                // Hapus file mentah setelah diberi watermark
                try { tempFile.delete() } catch(e: Exception){}
            }
        }
    }

    // 1b. Cadangan: preview bitmap bila file sementara tidak bisa dibuat
    val takePicturePreviewLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicturePreview()
    ) { bitmap ->
        if (bitmap != null) {
            // TakePicturePreview hands back a small in-memory Bitmap rather than a file, so it is
            // stamped directly and there is no temp file to clean up.
            val stampedPath = TimeMarkWatermarker.stampWatermark(
                bitmap,
                context,
                formState.clientName,
                if (formState.location.isNotBlank()) formState.location else "Lokasi GPS belum diambil"
            )
            viewModel.attachPhoto(stampedPath)
        }
    }

    // 2. Launcher Izin Kamera
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            try {
                // Buat file sementara di cache
                // The millisecond timestamp gives each capture its own file name, so a retake does
                // not write over an earlier raw file.
                val tempFile = File(context.cacheDir, "camera_raw_${System.currentTimeMillis()}.jpg")
                // Stored before launching so the TakePicture callback can find this exact file. A
                // second capture replaces the reference with a new file.
                currentCameraTempFile = tempFile
                
                // FileProvider.getUriForFile throws IllegalArgumentException when this authority
                // or the cache path is not set up for a provider. The catch below then switches to
                // the bitmap preview path.
                val authority = context.packageName + ".fileprovider"
                val uri = FileProvider.getUriForFile(context, authority, tempFile)
                // The camera app writes the full-size image into this content URI, and the Boolean
                // result arrives in takePictureLauncher.
                takePictureLauncher.launch(uri)
            } catch (e: Exception) {
                // Bila FileProvider gagal, pakai preview bitmap
                takePicturePreviewLauncher.launch(null)
            }
        } else {
            // Denial only shows a toast. No photo state changes, so the photo card keeps showing
            // that no photo is attached.
            Toast.makeText(context, "Izin kamera diperlukan untuk mengambil foto bukti visit", Toast.LENGTH_LONG).show()
        }
    }

    // Buka kamera bila izin sudah ada, jika belum minta izin dulu
    fun launchRealCamera() {
        // Hands the three launchers and the shared temp-file State to OpenCameraAction and invokes
        // it immediately, so the photo card button and PhotoSectionContent go through the same
        // launchers.
        OpenCameraAction(context, cameraPermissionLauncher, takePictureLauncher, takePicturePreviewLauncher, currentCameraTempFileState)()
    }

    // Launcher Izin Lokasi
    val locationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { 
        // Setelah diizinkan, cek ulang apakah Hardware GPS ON
        if (gpsTracker.checkPermission()) {
            // Permission alone is not enough: with location hardware off the check-in is not
            // attempted, and the settings dialog is raised instead. When permission is still
            // missing after the request, nothing happens.
            if (gpsTracker.isGpsHardwareEnabled()) {
                viewModel.triggerGpsCheckIn(gpsTracker) 
            } else {
                showGpsSettingsDialog = true
            }
        }
    }

    // Runs again whenever any of these six parameters changes, but not when only plannedDate
    // changes. prefillFromRoute runs before the photo is attached, and a null or blank
    // initialPhotoPath leaves the photo untouched.
    LaunchedEffect(customerId, clientName, initialPhotoPath, routeId, routeType, targetPurpose) {
        // Isi awal form dari data rute
        viewModel.prefillFromRoute(customerId, clientName, routeId, routeType, targetPurpose)
        if (!initialPhotoPath.isNullOrBlank()) {
            viewModel.attachPhoto(initialPhotoPath)
        }
    }

    // Persentase kelengkapan form (0-100)
    val formProgress = remember(formState) {
        // Four parts of up to 25 points each. Example: a visit with a client, a type, active GPS
        // and a result but no photo scores 25+25+25+10 = 85, and adding the photo gives 100. An
        // empty result adds nothing, whatever the photo or order value.
        var score = 0
        if (formState.clientName.isNotBlank()) score += 25
        if (formState.activityType.isNotBlank()) score += 25
        if (formState.isGpsActive) score += 25
        
        if (formState.result.isNotBlank()) {
            // Skor penuh butuh foto untuk visit dan nilai order untuk order
            if (formState.activityType == "visit") {
                // Only the visit type checks for a photo, so any other activity type gets the full
                // 25 points from the result alone.
                if (formState.photoUri != null) score += 25 else score += 10
            } else if (formState.activityType == "order") {
                // Text that does not parse as a number counts as 0.0. For example "abc" or an
                // empty field gives 10 points, while "1500" gives 25.
                val value = formState.orderValue.toDoubleOrNull() ?: 0.0
                if (value > 0) score += 25 else score += 10
            } else {
                score += 25
            }
        }
        // Clamped to 0..100 because the indicator below divides by 100 and turns green only at
        // exactly 100.
        score.coerceIn(0, 100)
    }

    // The Column applies the Scaffold padding first, then makes the content scroll, then adds
    // 16.dp inner padding. This keeps content clear of the top bar while the inner margin scrolls
    // with it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { androidx.compose.material3.Text("Aktivitas Baru") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Kembali")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = androidx.compose.ui.graphics.Color.White
                )
            )
        },
        containerColor = CanvasBg
    ) { padding ->
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // 1. Bar kelengkapan form
            LinearProgressIndicator(
                progress = { formProgress / 100f },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .clip(androidx.compose.foundation.shape.RoundedCornerShape(2.dp)),
                color = if (formProgress == 100) IktGreen else IktBrandPrimary,
                trackColor = Color(0xFFE2E8F0)
            )

            // Banner bila tanggal rencana rute bukan hari ini
            if (isRouteDateLocked && !plannedDate.isNullOrBlank()) {
                // The plannedDate check repeats what isRouteDateLocked already implies, and the
                // banner shows the raw plannedDate string exactly as it was passed in.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp),
                    color = CrmRedBg,
                    border = BorderStroke(1.dp, Color(0xFFFCA5A5))
                ) {
                    Text(
                        text = "Jadwal rute: $plannedDate",
                        modifier = Modifier.padding(12.dp),
                        fontSize = 12.sp
                    )
                }
            }

            // Banner pesan error
            if (formState.errorMessage != null) {
                // Shown whenever the view model sets errorMessage. It disappears only when that
                // field goes back to null.
                Surface(
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp),
                    color = CrmRedBg,
                    border = BorderStroke(1.dp, Color(0xFFFCA5A5))
                ) {
                    Text(
                        text = formState.errorMessage ?: "",
                        modifier = Modifier.padding(12.dp),
                        fontSize = 12.sp
                    )
                }
            }

            // LAYER 1: KLIEN
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, BorderSubtle, androidx.compose.foundation.shape.RoundedCornerShape(14.dp)),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = SurfaceCard)
            ) {
                Column(modifier = Modifier.padding(14.dp)) {
                    // Outlet terdaftar atau outlet baru (input manual)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Each pair is (manual flag, label). The button whose flag equals
                        // inputModeManual is drawn filled.
                        listOf(false to "Outlet Terdaftar", true to "Outlet Baru").forEach { (manual, label) ->
                            TextButton(
                                onClick = { inputModeManual = manual; viewModel.setNewOutletMode(manual) },
                                colors = ButtonDefaults.textButtonColors(
                                    containerColor = if (inputModeManual == manual) IktBrandPrimary else Color.Transparent,
                                    contentColor = if (inputModeManual == manual) Color.White else Color.Gray
                                )
                            ) { Text(label, fontSize = 11.sp, fontWeight = FontWeight.Bold) }
                        }
                    }
                    // In manual mode the outlet name and prospect fields are typed in and written
                    // to the view model one keystroke at a time. Otherwise the name comes from the
                    // picker.
                    if (inputModeManual) {
                        OutlinedTextField(value = formState.clientName, onValueChange = { viewModel.updateClientName(it) }, label = { Text("Nama Outlet") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(value = formState.prospectPic, onValueChange = { viewModel.updateProspectPic(it) }, label = { Text("Nama PIC") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(value = formState.prospectPhone, onValueChange = { viewModel.updateProspectPhone(it) }, label = { Text("No. WA") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(value = formState.prospectArea, onValueChange = { viewModel.updateProspectArea(it) }, label = { Text("Area") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    } else {
                    Text(
                        text = if (formState.clientName.isNotBlank()) formState.clientName else "Belum ada outlet dipilih",
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.sp,
                        color = IktTextDark
                    )
                    Row {
                    TextButton(onClick = { showCustomerPicker = true }) {
                        Text("Pilih Outlet")
                    }
                    // The clear button appears only once a customer or a prospect has been picked,
                    // and clearSelectedCustomer is the single call for both kinds.
                    if (formState.selectedCustomer != null || formState.selectedProspect != null) {
                        TextButton(onClick = { viewModel.clearSelectedCustomer() }) { Text("Hapus Pilihan") }
                    }
                    }
                    }
                }
            }

            // LAYER 2: TIPE AKTIVITAS
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, BorderSubtle, androidx.compose.foundation.shape.RoundedCornerShape(14.dp)),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = SurfaceCard)
            ) {
                // Pilihan tipe aktivitas
                ActivityTypeCardContent(inputModeManualState, formStateState, viewModel)
            }

            // LAYER 3: FOTO BUKTI VISIT
            if (formState.activityType == "visit") {
                // The border and background follow photoUri, so the card visibly changes state as
                // soon as a photo is attached.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(
                            1.dp,
                            if (formState.photoUri != null) IktGreen.copy(alpha = 0.5f) else Color(0xFFF87171),
                            androidx.compose.foundation.shape.RoundedCornerShape(14.dp)
                        ),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (formState.photoUri != null) Color(0xFFF0FDF4) else CrmRedBg
                    )
                ) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        Text(
                            text = if (formState.photoUri != null) "Foto bukti sudah terlampir" else "Foto bukti visit belum ada",
                            fontWeight = FontWeight.Bold,
                            fontSize = 13.sp,
                            color = IktTextDark
                        )
                        Spacer(Modifier.height(8.dp))
                        if (formState.photoUri != null) {
                            val capturedBitmap = remember(formState.photoUri) {
                                formState.photoUri?.let { BitmapFactory.decodeFile(it.removePrefix("file://")) }
                            }
                            // Gets the same launchers and temp-file State as the main button, so
                            // captures started from this section land in the same callbacks.
                            PhotoSectionContent(capturedBitmap, formStateState, context, cameraPermissionLauncher, takePictureLauncher, takePicturePreviewLauncher, currentCameraTempFileState, viewModel)
                        }
                        // The same launch path serves both the first capture and a retake. Only
                        // the label changes.
                        Button(
                            onClick = { launchRealCamera() },
                            colors = ButtonDefaults.buttonColors(containerColor = IktBrandPrimary, contentColor = Color.White)
                        ) {
                            Text(if (formState.photoUri != null) "Ambil Ulang Foto" else "Ambil Foto")
                        }
                    }
                }
            }

            // LAYER 4: GPS
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, BorderSubtle, androidx.compose.foundation.shape.RoundedCornerShape(14.dp)),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = SurfaceCard)
            ) {
                // Gets the permission launcher and the dialog flag State, so location requests
                // from this card reach the callback above and can open the settings dialog.
                GpsLocationCardContent(gpsTracker, viewModel, formStateState, showGpsSettingsDialogState, locationPermissionLauncher)
            }

            // LAYER 4B: NILAI ORDER (hanya untuk aktivitas order)
            if (formState.activityType == "order") {
                // Shown only for the order type, which is also the only type whose progress score
                // depends on orderValue.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(1.dp, BorderSubtle, androidx.compose.foundation.shape.RoundedCornerShape(14.dp)),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = SurfaceCard)
                ) {
                    // Input nilai order
                    OrderValueCardContent(formStateState, viewModel, context)()
                }
            }

            // LAYER 5: HASIL AKTIVITAS
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, BorderSubtle, androidx.compose.foundation.shape.RoundedCornerShape(14.dp)),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = SurfaceCard)
            ) {
                // Input hasil aktivitas
                SalesOrderCardContent(formStateState, viewModel, context)
                // Bound to formState.result. Any non-blank text here is what makes the progress
                // score count the result part.
                OutlinedTextField(
                    value = formState.result,
                    onValueChange = { viewModel.updateResult(it) },
                    label = { Text("Hasil Aktivitas") },
                    modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
                )
            }

            // LAYER 6: RINGKASAN & SIMPAN
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, BorderSubtle, androidx.compose.foundation.shape.RoundedCornerShape(16.dp)),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = SurfaceCard),
                elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
            ) {
                // Ringkasan dan tombol simpan
                SummarySubmitCardContent(isRouteDateLocked, formProgress, formStateState, viewModel, context, onNavigateBack, inputModeManualState)(this)
            }

            // Trailing space at the end of the scrolling column, below the summary card.
            Spacer(Modifier.height(36.dp))
        }
    }



    // Built only while the flag is set, so the filtering below runs only while the picker is open.
    if (showCustomerPicker) {
        // Lives inside the if block, so it resets to the customer tab every time the picker
        // reopens, unlike the search text and segment filter.
        var pickerTab by remember { mutableStateOf(0) } // 0 = Pelanggan, 1 = Prospek
        val segments = listOf("Semua", "Resto", "Hotel", "Meatshop", "Katering")
        
        // Pelanggan yang cocok dengan pencarian dan segmen
        val customers = formState.customers
        // A blank query keeps every customer. Otherwise name, city or code must contain the query,
        // ignoring case, and the segment filter must also pass. Example: query "ab" with filter
        // "Hotel" keeps a customer coded "AB12" whose segment contains "hotel".
        val filteredCustomers = remember(customers, customerSearchQuery, selectedSegmentFilter) {
            customers.filter { cust ->
                val keyMatch = customerSearchQuery.isBlank() || 
                               cust.name.contains(customerSearchQuery, ignoreCase = true) ||
                               cust.city.contains(customerSearchQuery, ignoreCase = true) ||
                               cust.code.contains(customerSearchQuery, ignoreCase = true)
                // Segment matching uses contains, ignoring case, so a segment value that merely
                // includes the chip text also passes.
                val filterMatch = (selectedSegmentFilter == "Semua" || cust.segment.contains(selectedSegmentFilter, ignoreCase = true))
                keyMatch && filterMatch
            }
        }
        
        // Prospek yang cocok dengan pencarian
        val prospects = formState.prospects
        // Prospects are filtered by the search text only, which is why the segment filter is not
        // one of the remember keys.
        val filteredProspects = remember(prospects, customerSearchQuery) {
            prospects.filter { p ->
                customerSearchQuery.isBlank() ||
                p.namaToko.contains(customerSearchQuery, ignoreCase = true) ||
                p.namaPic.contains(customerSearchQuery, ignoreCase = true) ||
                p.area.contains(customerSearchQuery, ignoreCase = true) ||
                p.noWa.contains(customerSearchQuery, ignoreCase = true)
            }
        }

        // Outside taps and the Tutup button both just close the dialog, so nothing is selected
        // unless a list row is tapped.
        AlertDialog(
            onDismissRequest = { showCustomerPicker = false },
            confirmButton = {
                TextButton(onClick = { showCustomerPicker = false }) {
                    Text("Tutup")
                }
            },
            title = {
                Column {
                    Text("Pilih Outlet", fontWeight = FontWeight.Bold, fontSize = 16.sp)
                    Spacer(modifier = Modifier.height(8.dp))
                    
                    // Tab Control
                    Surface(
                        modifier = Modifier.fillMaxWidth().height(40.dp),
                        shape = RoundedCornerShape(10.dp),
                        border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
                        color = Color(0xFFF1F5F9)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxSize().padding(4.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            TextButton(
                                onClick = { pickerTab = 0 },
                                modifier = Modifier.weight(1f).fillMaxHeight(),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.textButtonColors(
                                    containerColor = if (pickerTab == 0) IktBrandPrimary else Color.Transparent,
                                    contentColor = if (pickerTab == 0) Color.White else Color.Gray
                                )
                            ) { Text("Pelanggan", fontSize = 11.sp, fontWeight = FontWeight.Bold) }
                            
                            TextButton(
                                onClick = { pickerTab = 1 },
                                modifier = Modifier.weight(1f).fillMaxHeight(),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.textButtonColors(
                                    containerColor = if (pickerTab == 1) IktBrandPrimary else Color.Transparent,
                                    contentColor = if (pickerTab == 1) Color.White else Color.Gray
                                )
                            ) { Text("Prospek", fontSize = 11.sp, fontWeight = FontWeight.Bold) }
                        }
                    }
                }
            },
            text = {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // Kotak pencarian
                    OutlinedTextField(
                        value = customerSearchQuery,
                        onValueChange = CustomerSearchQueryChange(customerSearchQueryState),
                        placeholder = { Text("Cari toko, nama, outlet, kota, kode, atau segmen...", fontSize = 12.sp) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        shape = RoundedCornerShape(10.dp),
                        leadingIcon = {
                            Icon(Icons.Default.Search, contentDescription = "Search", modifier = Modifier.size(16.dp), tint = Color.Gray)
                        }
                    )
                    
                    Spacer(modifier = Modifier.height(8.dp))
                    
                    // The segment chips and the customer list appear only on tab 0. The prospect
                    // tab shows its own list with no segment chips.
                    if (pickerTab == 0) {
                        // Filter segmen khusus pelanggan
                        LazyRow(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            items(segments) { seg ->
                                val isSelected = (selectedSegmentFilter == seg)
                                // SegmentFilterClick gets this chip's label and the shared segment
                                // State, and the filtered list recomputes because
                                // selectedSegmentFilter is one of its remember keys.
                                Surface(
                                    onClick = SegmentFilterClick(seg, selectedSegmentFilterState),
                                    shape = RoundedCornerShape(6.dp),
                                    color = if (isSelected) IktBrandPrimary else Color(0xFFEFEFEF),
                                    modifier = Modifier.height(26.dp)
                                ) {
                                    SegmentFilterLabel(isSelected, seg)()
                                }
                            }
                        }
                        
                        Spacer(modifier = Modifier.height(8.dp))
                        
                        // Daftar pelanggan
                        LazyColumn(
                            modifier = Modifier.fillMaxWidth().height(270.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // A single placeholder item stands in for the list when nothing
                            // matches, so the fixed-height LazyColumn never looks blank.
                            if (filteredCustomers.isEmpty()) {
                                item {
                                    Box(modifier = Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                            Text("🔍", fontSize = 24.sp)
                                            Spacer(modifier = Modifier.height(4.dp))
                                            Text("Tidak ada pelanggan", fontWeight = FontWeight.Bold, fontSize = 11.sp)
                                            Text("Coba kata lain", fontSize = 9.sp, color = Color.Gray)
                                        }
                                    }
                                }
                            } else {
                                // A tap goes through onCustomerSelected together with the picker
                                // State, so choosing a customer and closing the dialog happen in
                                // one place.
                                items(filteredCustomers) { cust ->
                                    Surface(
                                        onClick = { onCustomerSelected(viewModel, cust, showCustomerPickerState) },
                                        shape = RoundedCornerShape(8.dp),
                                        color = Color(0xFFFAFAFA),
                                        border = BorderStroke(1.dp, Color(0xFFF0F0F0)),
                                        modifier = Modifier.fillMaxWidth()
                                    ) {
                                        Column(modifier = Modifier.padding(8.dp)) {
                                            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                                Box(
                                                    modifier = Modifier
                                                        .size(8.dp)
                                                        .clip(CircleShape)
                                                        .background(Color(0xFF2E7D32))
                                                )
                                                Spacer(modifier = Modifier.width(6.dp))
                                                Text(
                                                    text = cust.code,
                                                    fontWeight = FontWeight.Bold,
                                                    fontSize = 11.sp,
                                                    color = Color.Black
                                                )
                                                Spacer(modifier = Modifier.width(6.dp))
                                                
                                                // Warna badge menurut segmen
                                                val badgeColor = when {
                                                    // The first matching substring wins, checked in the
                                                    // order resto, hotel, katering. Any other segment,
                                                    // such as "Meatshop", gets the grey default.
                                                    cust.segment.contains("resto", ignoreCase = true) -> Color(0xFFC62828)
                                                    cust.segment.contains("hotel", ignoreCase = true) -> Color(0xFF1565C0)
                                                    cust.segment.contains("katering", ignoreCase = true) -> Color(0xFF4527A0)
                                                    else -> Color(0xFF78909C)
                                                }
                                                Surface(
                                                    shape = RoundedCornerShape(4.dp),
                                                    color = badgeColor.copy(alpha = 0.15f),
                                                    border = BorderStroke(1.dp, badgeColor.copy(alpha = 0.3f))
                                                ) {
                                                    Text(
                                                        text = cust.segment,
                                                        color = badgeColor,
                                                        fontSize = 7.sp,
                                                        fontWeight = FontWeight.Bold,
                                                        modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp)
                                                    )
                                                }
                                            }
                                            Text(
                                                text = cust.name,
                                                fontWeight = FontWeight.Bold,
                                                fontSize = 11.sp,
                                                color = IktTextDark,
                                                maxLines = 1
                                            )
                                            Spacer(modifier = Modifier.height(2.dp))
                                            Text(
                                                text = "📍 " + cust.city,
                                                fontSize = 9.sp,
                                                color = Color.Gray
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Daftar prospek
                        LazyColumn(
                            modifier = Modifier.fillMaxWidth().height(290.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // Same empty placeholder pattern as the customer tab, with its own
                            // icon and text.
                            if (filteredProspects.isEmpty()) {
                                item {
                                    Box(modifier = Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                            Text("📋", fontSize = 24.sp)
                                            Spacer(modifier = Modifier.height(4.dp))
                                            Text("Tidak ada prospek", fontWeight = FontWeight.Bold, fontSize = 11.sp)
                                            Text("Coba kata lain", fontSize = 9.sp, color = Color.Gray)
                                        }
                                    }
                                }
                            } else {
                                // Choosing a prospect goes through selectProspect rather than
                                // selectCustomer, then closes the picker.
                                items(filteredProspects) { p ->
                                    Surface(
                                        onClick = {
                                            viewModel.selectProspect(p)
                                            showCustomerPicker = false
                                        },
                                        shape = RoundedCornerShape(8.dp),
                                        color = Color(0xFFFAFAFA),
                                        border = BorderStroke(1.dp, Color(0xFFF0F0F0)),
                                        modifier = Modifier.fillMaxWidth()
                                    ) {
                                        Column(modifier = Modifier.padding(8.dp)) {
                                            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                                Box(
                                                    modifier = Modifier
                                                        .size(8.dp)
                                                        .clip(CircleShape)
                                                        .background(Color(0xFFF57C00))
                                                )
                                                Spacer(modifier = Modifier.width(6.dp))
                                                Text(
                                                    text = p.namaToko,
                                                    fontWeight = FontWeight.Bold,
                                                    fontSize = 11.sp,
                                                    color = Color.Black,
                                                    maxLines = 1
                                                )
                                                // Placed after the shop name in the same row, so a
                                                // long name is cut to one line before the status.
                                                ProspectStatusText(p)
                                            }
                                            Text(
                                                text = "PIC: " + p.namaPic,
                                                fontWeight = FontWeight.Bold,
                                                fontSize = 10.sp,
                                                color = IktTextDark,
                                                maxLines = 1
                                            )
                                            Spacer(modifier = Modifier.height(2.dp))
                                            Text(
                                                text = "📍 Area: " + p.area,
                                                fontSize = 9.sp,
                                                color = Color.Gray
                                            )
                                            Text(
                                                text = "📞 WA: " + p.noWa,
                                                fontSize = 9.sp,
                                                color = Color.Gray
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        )
    }

    // Dialog bila GPS perangkat nonaktif
    if (showGpsSettingsDialog) {
        // Opened from the location permission callback when hardware is off, and its flag State is
        // also passed to GpsLocationCardContent. The confirm action gets the same State so it can
        // close the dialog itself.
        AlertDialog(
            onDismissRequest = { showGpsSettingsDialog = false },
            confirmButton = {
                Button(
                    onClick = GpsSettingsAction(gpsTracker, context, showGpsSettingsDialogState),
                    colors = ButtonDefaults.buttonColors(containerColor = IktBrandPrimary, contentColor = Color.White)
                ) { Text("Buka Pengaturan") }
            },
            dismissButton = {
                TextButton(onClick = { showGpsSettingsDialog = false }) {
                    Text("Batal")
                }
            },
            title = {
                Text("GPS belum aktif", fontWeight = FontWeight.Bold, color = IktTextDark)
            },
            text = {
                Text("GPS perangkat sedang nonaktif. Aktifkan GPS di pengaturan handphone agar lokasi bisa dicatat dengan akurat.", fontSize = 12.sp)
            }
        )
    }
}

// Card Mozaik Grid Activity
@Composable
fun ActivityGridItem(
    option: ActivityCardOption,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The clip comes before clickable so the touch ripple stays inside the rounded 12.dp shape.
    // Selection changes the fill, the border width (2.dp instead of 1.dp) and the border color
    // together.
    Surface(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable { onClick() },
        shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp),
        color = if (isSelected) Color(0xFFEFF6FF) else Color(0xFFF8FAFC),
        border = BorderStroke(if (isSelected) 2.dp else 1.dp, if (isSelected) IktBrandPrimary else Color(0xFFE2E8F0))
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // Kotak ikon
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (isSelected) IktBrandPrimary else option.accentColor.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center
            ) {
                // When selected, the icon turns white on a solid brand square. Otherwise it takes
                // the option's accent color on a 12% alpha tint of that same color.
                Icon(
                    imageVector = option.icon,
                    contentDescription = option.title,
                    modifier = Modifier.size(18.dp),
                    tint = if (isSelected) Color.White else option.accentColor
                )
            }

            Spacer(Modifier.height(6.dp))
            
            // Limited to one line with an ellipsis, so a long title does not change the height of
            // a tile in the grid.
            Text(
                text = option.title,
                color = if (isSelected) IktBrandPrimary else IktTextDark,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            // Badge kecil opsional
            if (option.badge.isNotBlank()) {
                // The badge block appears only for a non-blank badge, and its colors switch with
                // selection just like the icon box.
                Spacer(Modifier.height(2.dp))
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = if (isSelected) IktBrandPrimary else Color(0xFFE2E8F0)
                ) {
                    Text(
                        text = option.badge,
                        modifier = Modifier.padding(horizontal = 4.dp, vertical = 0.5.dp),
                        fontSize = 8.sp,
                        fontWeight = FontWeight.ExtraBold,
                        color = if (isSelected) Color.White else Color.Gray
                    )
                }
            }
        }
    }
}
