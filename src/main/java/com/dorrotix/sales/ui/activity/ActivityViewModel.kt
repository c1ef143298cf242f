/*
 * Keeps the sales activity form in one ActivityFormState behind a StateFlow and turns edits, route
 * prefills, GPS check-ins and submits into new copies of that state, so the UI always reads a
 * single snapshot. On creation it loads customers and prospects from SalesRepository, and a
 * customer prefill that arrives before that list is applied once it loads. A check-in must happen
 * before every submit except a new-outlet "prospek" one, because submit requires isGpsActive.
 * Submitting validates by outlet mode and activity type, then in a coroutine may create a
 * prospect, convert a selected prospect, upload the photo and log the activity, stopping at the
 * first failure.
 */
package com.dorrotix.sales.ui.activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorrotix.sales.data.model.CreateActivityRequest
import com.dorrotix.sales.data.model.Customer
import com.dorrotix.sales.data.model.Prospect
import com.dorrotix.sales.data.repository.SalesRepository
import java.io.File
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Every network call goes through repository, except the check-in location update, which calls
 * ApiClient.service directly.
 */
class ActivityViewModel(private val repository: SalesRepository) : ViewModel() {

    /**
     * Every writer reads the current value, copies it with its changes and assigns it back;
     * nothing edits the state in place.
     */
    private val _formState = MutableStateFlow(ActivityFormState())
    val formState: StateFlow<ActivityFormState> = _formState.asStateFlow()

    // Customer id asked for by a prefill that came before the customer list had loaded.
    private var pendingCustomerId: Int? = null

    /**
     * Both loads run in their own coroutines and may finish in either order; each copies the state
     * current at that moment, so one list does not wipe out the other.
     */
    init {
        loadCustomers()
        loadProspects()
    }
    /**
     * For example, prefillCustomer(7, "Toko A") with the list still empty parks 7 and shows "Toko
     * A"; when the list later holds id 7, selectCustomer replaces that name with the customer's
     * own name and location.
     */
    fun prefillCustomer(customerId: Int?, clientName: String?) {
        if (customerId != null) {
            // Before loadCustomers has filled the list, the id is kept and selected once it loads;
            // the name-only fallback below is used until then.
            val matched = _formState.value.customers.find { it.id == customerId }
            if (matched != null) {
                selectCustomer(matched)
                return
            }
            // The client name is still applied below, so the form shows a name while it waits for
            // the list.
            pendingCustomerId = customerId
        }
        if (!clientName.isNullOrBlank()) {
            _formState.value = _formState.value.copy(clientName = clientName)
        }
    }
    /**
     * Runs prefillCustomer first, so a selected customer's name and location are already set
     * before the route fields are applied.
     */
    fun prefillFromRoute(customerId: Int?, clientName: String?, routeId: Int? = null, routeType: String? = null, targetPurpose: String? = null) {
        prefillCustomer(customerId, clientName)
        // Matching runs on the lowercased type, so "SO" becomes "order" and "PENAGIHAN" becomes
        // "follow_up"; any other non-blank text, such as "kunjungan", becomes "visit".
        val mappedType = when (routeType?.lowercase()) {
            "sales order", "sales_order", "sales record", "sales_record", "order", "so", "buat so", "buat_so" -> "order"
            "tagih_utang", "penagihan", "Penagihan" -> "follow_up"
            else -> "visit"
        }
        // A blank or missing purpose keeps whatever result the user already typed.
        val initialResult = if (!targetPurpose.isNullOrBlank()) {
            targetPurpose
        } else {
            _formState.value.result
        }
        // A null or blank routeType leaves the activity type unchanged, but activeRouteId is
        // always overwritten, even with null; submit later reads it to mark the route completed.
        _formState.value = _formState.value.copy(
            activityType = if (!routeType.isNullOrBlank()) mappedType else _formState.value.activityType,
            activeRouteId = routeId,
            result = initialResult
        )
    }

    /**
     * When the call fails nothing changes, and a parked customer id stays parked until a later
     * successful load.
     */
    fun loadCustomers() {
        viewModelScope.launch {
            repository.getCustomers().onSuccess { customers ->
                _formState.value = _formState.value.copy(customers = customers)
                // The parked id is cleared before selectCustomer runs, so each prefill is applied
                // at most once.
                customers.find { it.id == pendingCustomerId }?.let { pendingCustomerId = null; selectCustomer(it) }
            }
        }
    }

    /**
     * Loaded with no status filter; on an exception the earlier prospect list stays as it was.
     */
    fun loadProspects() {
        viewModelScope.launch {
            try {
                val prospects = repository.getProspects(status = null)
                _formState.value = _formState.value.copy(prospects = prospects)
            } catch (e: Exception) {
                // Silently fallback
            }
        }
    }
    /**
     * New-outlet mode allows only "visit" and "prospek": turning it on maps "order" or "follow_up"
     * to "visit", and turning it off maps "prospek" to "visit" while other types stay.
     */
    fun setNewOutletMode(isNew: Boolean) {
        val currentType = _formState.value.activityType
        val newType = if (isNew) {
            if (currentType == "visit" || currentType == "prospek") currentType else "visit"
        } else {
            if (currentType == "prospek") "visit" else currentType
        }

        // Entering new-outlet mode drops both selections, but the typed name is blanked only when
        // a customer was selected, so a name that came from a prospect stays.
        _formState.value = _formState.value.copy(
            isNewOutletMode = isNew,
            selectedCustomer = if (isNew) null else _formState.value.selectedCustomer,
            selectedProspect = if (isNew) null else _formState.value.selectedProspect,
            activityType = newType,
            clientName = if (isNew && _formState.value.selectedCustomer != null) "" else _formState.value.clientName
        )
    }

    /**
     * Also leaves new-outlet mode, and turns "prospek" into "visit" because that type belongs only
     * to new outlets.
     */
    fun selectCustomer(customer: Customer) {
        // Trimming spaces and then commas removes an empty part: city "Bogor" with a blank address
        // gives "Bogor, ", then "Bogor," and finally "Bogor"; when both are blank the result is
        // empty.
        val autoLocation = "${customer.city}, ${customer.address}".trim().trim(',')
        _formState.value = _formState.value.copy(
            selectedCustomer = customer,
            selectedProspect = null,
            isNewOutletMode = false,
            clientName = customer.name,
            location = autoLocation,
            activityType = if (_formState.value.activityType == "prospek") "visit" else _formState.value.activityType
        )
    }

    fun selectProspect(prospect: Prospect) {
        // The location shows area, contact name and WhatsApp number; because it ends with ")",
        // trim(',') can only strip a leading comma.
        val autoLocation = "${prospect.area}, ${prospect.namaPic} (${prospect.noWa})".trim().trim(',')
        _formState.value = _formState.value.copy(
            selectedCustomer = null,
            selectedProspect = prospect,
            isNewOutletMode = false,
            clientName = prospect.namaToko,
            location = autoLocation,
            activityType = if (_formState.value.activityType == "prospek") "visit" else _formState.value.activityType
        )
    }

    /**
     * Leaves isNewOutletMode and activityType unchanged.
     */
    fun clearSelectedCustomer() {
        _formState.value = _formState.value.copy(
            selectedCustomer = null,
            selectedProspect = null,
            clientName = "",
            location = ""
        )
    }

    fun updateClientName(name: String) {
        _formState.value = _formState.value.copy(clientName = name)
    }

    fun updateProspectPic(pic: String) {
        _formState.value = _formState.value.copy(prospectPic = pic)
    }

    fun updateProspectPhone(phone: String) {
        _formState.value = _formState.value.copy(prospectPhone = phone)
    }

    fun updateProspectArea(area: String) {
        _formState.value = _formState.value.copy(prospectArea = area)
    }

    fun updateActivityType(type: String) {
        _formState.value = _formState.value.copy(activityType = type)
    }

    fun updateLocation(loc: String) {
        _formState.value = _formState.value.copy(location = loc)
    }

    fun updateMeatWeight(weight: String) {
        _formState.value = _formState.value.copy(meatWeightKg = weight)
    }

    fun updateOrderValue(value: String) {
        _formState.value = _formState.value.copy(orderValue = value)
    }

    fun toggleSalesOrder(done: Boolean) {
        _formState.value = _formState.value.copy(isSalesOrderDone = done)
    }

    fun updateBuktiPembelianNama(name: String) {
        _formState.value = _formState.value.copy(buktiPembelianNama = name)
    }

    fun updateResult(res: String) {
        _formState.value = _formState.value.copy(result = res)
    }

    /**
     * The timestamp is the device's local time when the photo is attached, not when it was taken;
     * the error is cleared so that a "photo required" message goes away.
     */
    fun attachPhoto(uri: String) {
        val timestamp = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(java.util.Date())
        _formState.value = _formState.value.copy(photoUri = uri, photoTimestamp = timestamp, errorMessage = null)
    }

    /**
     * Any earlier error message stays.
     */
    fun removePhoto() {
        _formState.value = _formState.value.copy(photoUri = null, photoTimestamp = null)
    }

    /**
     * Checks run in order: mock-location detection, then a real fix, then the state update, and
     * only after that the location is sent in the background.
     */
    fun triggerGpsCheckIn(gpsTracker: com.dorrotix.sales.data.location.GpsTracker? = null) {
        val currentUser = repository.currentSalesman.value
        val realLoc = gpsTracker?.getLastKnownLocation()
        
        // The last known location, which may be null, is passed to detectMockLocation; a detected
        // mock turns the check-in off and shows a warning.
        if (gpsTracker != null && gpsTracker.detectMockLocation(realLoc)) {
            _formState.value = _formState.value.copy(
                isGpsActive = false,
                errorMessage = "\u26a0\ufe0f PERINGATAN: Terdeteksi Fake GPS / Mock Location! Lokasi palsu ditolak demi integritas audit rute cold-chain. Harap matikan Fake GPS."
            )
            return
        }

        val salesmanId = currentUser?.id

        // Only a real fix checks in: without one the check-in stays off and says why.
        val (checkInLat, checkInLon, locationName) = if (realLoc != null) {
            // The typed client name labels the check-in, or a fixed field-visit label when the
            // name is blank.
            Triple(realLoc.latitude, realLoc.longitude, _formState.value.clientName.ifBlank { "Lokasi Kunjungan Lapangan" })
        } else {
            _formState.value = _formState.value.copy(
                isGpsActive = false,
                errorMessage = "Lokasi GPS belum ditemukan. Pastikan GPS aktif, tunggu sinyal, lalu ambil lokasi lagi."
            )
            return
        }

        // Locale.US keeps a dot as the decimal sign whatever the device locale: -6.2 and 106.8166
        // become "-6.200000, 106.816600".
        val locStr = "%.6f, %.6f".format(Locale.US, checkInLat, checkInLon)
        _formState.value = _formState.value.copy(
            isGpsActive = true,
            location = locStr
        )

        // With no tracker the level sent falls back to 85.
        val realBattery = gpsTracker?.getBatteryLevel() ?: 85
        // The form is already marked checked in; the result of this send does not change it.
        viewModelScope.launch {
            try {
                // Nobody logged in: the location belongs to no salesman and is not sent
                val realId = salesmanId ?: return@launch
                val locUpdateReq = com.dorrotix.sales.data.model.LocationUpdateRequest(
                    salesId = realId,
                    latitude = checkInLat,
                    longitude = checkInLon,
                    locationName = "Check-in: $locationName",
                    batteryLevel = realBattery
                )
                com.dorrotix.sales.data.api.ApiClient.service.updateLocation(locUpdateReq)
            } catch (e: Exception) {
                // Location sync is best-effort; failures are ignored
            }
        }
    }

    /**
     * onSuccess is called only after the activity itself is logged; every validation failure just
     * sets errorMessage and returns without launching anything.
     */
    fun submitActivity(onSuccess: () -> Unit) {
        val state = _formState.value
        // clientName is checked without trimming here but sent trimmed, so a name made only of
        // spaces is rejected.
        if (state.clientName.isNullOrBlank()) {
            _formState.value = state.copy(errorMessage = "Nama outlet / calon pelanggan wajib diisi.")
            return
        }

        // 1. Prospect Specific Rules
        if (state.isNewOutletMode) {
            // A new-outlet "prospek" skips the GPS, photo and order-value checks, and its photo is
            // never uploaded.
            if (state.activityType == "prospek") {
                viewModelScope.launch {
                    // All later writes copy the state captured at the start of submit, so fields
                    // edited while the request runs are lost if it fails.
                    _formState.value = state.copy(isSubmitting = true, errorMessage = null)
                    val currentUser = repository.currentSalesman.value
                    val salesmanId = currentUser?.id ?: run {
                        _formState.value = state.copy(isSubmitting = false, errorMessage = "Sesi login tidak ditemukan. Silakan login ulang.")
                        return@launch
                    }
                    // The same region fallback fills the area here and the location when those
                    // fields are blank.
                    val defaultRegion = currentUser?.region ?: "Jabodetabek"

                    // Register as Cold Prospek
                    val createProspectReq = com.dorrotix.sales.data.model.CreateProspectRequest(
                        namaToko = state.clientName.trim(),
                        namaPic = state.prospectPic.ifBlank { "Owner / Manager" },
                        noWa = state.prospectPhone.ifBlank { "081200000000" },
                        area = state.prospectArea.ifBlank { defaultRegion },
                        kategori = "HORECA",
                        status = "Cold Prospek",
                        channel = "Canvasing",
                        rating = 3,
                        linkMap = "",
                        salesOwnerId = salesmanId,
                        notes = state.result.ifBlank { "Input Prospek Baru (Cold Prospek)" }
                    )
                    // The prospect is created first; the form is reset only once its activity is
                    // logged too.
                    repository.createProspect(createProspectReq).onSuccess {
                        // A blank location falls back to the salesman's region, or "Jabodetabek"
                        // when no region is set.
                        val activityLoc = state.location.ifBlank { defaultRegion }
                        val activityNotes = "[Cold Prospek Terdaftar] ${state.result.trim()}"
                        val activityReq = CreateActivityRequest(
                            salesId = salesmanId,
                            customerId = null,
                            clientName = state.clientName.trim(),
                            activityType = "prospek",
                            location = activityLoc,
                            result = activityNotes,
                            orderValue = 0.0,
                            meatWeightKg = state.meatWeightKg?.toDoubleOrNull() ?: 0.0,
                            photoUrl = null
                        )
                        // return@launch leaves the whole coroutine, so the form is not reset;
                        // submitting again runs createProspect again.
                        repository.submitActivity(activityReq).onFailure { e ->
                            _formState.value = state.copy(isSubmitting = false, errorMessage = "Prospek terdaftar, tetapi aktivitas gagal dicatat: ${e.localizedMessage ?: "koneksi gagal"}")
                            return@launch
                        }
                        // A new default state replaces everything, including the customers and
                        // prospects loaded earlier, which are not reloaded here.
                        _formState.value = ActivityFormState(submitSuccess = true)
                        onSuccess()
                    }.onFailure { e ->
                        _formState.value = state.copy(isSubmitting = false, errorMessage = e.localizedMessage ?: "Gagal mendaftarkan Cold Prospek")
                    }
                }
                return
            } else {
                // Requirements for New Outlet Visit Prospek Visit
                if (!state.isGpsActive) {
                    // This branch covers every new-outlet type other than "prospek", including one
                    // set through updateActivityType.
                    _formState.value = state.copy(errorMessage = "Wajib mengaktifkan 'GPS Check-In' terlebih dahulu sebelum mencatat Visit Prospek Outlet.")
                    return
                }
                // A new outlet needs a photo whatever its type; an existing outlet needs one only
                // for "visit".
                if (state.photoUri.isNullOrBlank()) {
                    _formState.value = state.copy(errorMessage = "Foto bukti fisik kunjungan wajib disertakan untuk Visit Prospek Outlet sesuai SOP.")
                    return
                }
            }
        } else {
            // 2. Existing Outlet Activity Rules
            // Enforce GPS Check-In
            if (!state.isGpsActive) {
                // An existing outlet needs a check-in for every activity type.
                _formState.value = state.copy(errorMessage = "Wajib mengaktifkan 'GPS Check-In' terlebih dahulu sebelum menyimpan aktivitas agar lokasi terverifikasi oleh Kepala Cabang.")
                return
            }

            // A visit requires a photo as proof
            if (state.activityType == "visit" && state.photoUri.isNullOrBlank()) {
                // Only "visit" needs a photo for an existing outlet; "order" and "follow_up" can
                // be saved without one.
                _formState.value = state.copy(errorMessage = "Foto bukti kunjungan wajib disertakan! Sesuai SOP, kunjungan outlet (visit) tanpa foto fisik outlet / cek chiller tidak dianggap sebagai visit dan tidak dapat dicatat ke log aktivitas.")
                return
            }
        }

        // Text that is blank, not a number, "0" or negative is rejected; "1500000" passes.
        if (state.activityType == "order" && (state.orderValue?.toDoubleOrNull() ?: 0.0) <= 0.0) {
            _formState.value = state.copy(errorMessage = "Nominal transaksi Sales Order wajib diisi untuk jenis Sales Order.")
            return
        }

        // Both session checks read currentSalesman at submit time; a missing id stops the save
        // before any network call.
        viewModelScope.launch {
            _formState.value = state.copy(isSubmitting = true, errorMessage = null)
            val currentUser = repository.currentSalesman.value
            val currentSalesId = currentUser?.id ?: run {
                _formState.value = state.copy(isSubmitting = false, errorMessage = "Sesi login tidak ditemukan. Silakan login ulang.")
                return@launch
            }
            val defaultRegion = currentUser?.region ?: "Jabodetabek"

            // A failed CRM entry or conversion stops here with its error: the activity below is
            // logged only after them.
            if (state.isNewOutletMode && state.activityType == "visit") {
                // For a Visit Prospek Outlet, register it as a 'Visit Prospek Outlet' in CRM silently
                val createProspectReq = com.dorrotix.sales.data.model.CreateProspectRequest(
                    namaToko = state.clientName.trim(),
                    namaPic = state.prospectPic.ifBlank { "Owner / Manager" },
                    noWa = state.prospectPhone.ifBlank { "081200000000" },
                    area = state.prospectArea.ifBlank { defaultRegion },
                    kategori = "HORECA",
                    status = "Visit Prospek Outlet",
                    channel = "Direct Visit",
                    rating = 4,
                    linkMap = "",
                    salesOwnerId = currentSalesId,
                    notes = "[Visit Prospek] ${state.result.trim()}"
                )
                // The prospect is created before the photo upload, so a failed upload afterwards
                // leaves it already registered.
                repository.createProspect(createProspectReq).onFailure { e ->
                    _formState.value = state.copy(isSubmitting = false, errorMessage = e.localizedMessage ?: "Gagal mendaftarkan outlet baru")
                    return@launch
                }
            }

            // Check if converting an existing prospect into a customer
            if (state.selectedProspect != null && state.activityType == "order") {
                // The order's weight gives the monthly capacity, truncated: "12.7" gives 12, and a
                // blank or unparsable weight gives 200.
                val convertReq = com.dorrotix.sales.data.model.ConvertProspectRequest(
                    paymentTerm = "TOP 14 Hari",
                    monthlyCapacityKg = state.meatWeightKg?.toDoubleOrNull()?.toInt() ?: 200,
                    preferredCuts = "Shortplate US, Ribeye AUS",
                    address = state.location,
                    city = state.selectedProspect!!.area.ifBlank { defaultRegion }
                )
                // The prospect id comes from the selection; a blank prospect area falls back to
                // the region for the city.
                repository.convertProspect(state.selectedProspect!!.id, convertReq).onFailure { e ->
                    _formState.value = state.copy(isSubmitting = false, errorMessage = e.localizedMessage ?: "Gagal mengonversi prospek")
                    return@launch
                }
            }

            // Upload photo if present; a photo that can't be read or uploaded stops the save
            var uploadedPhotoUrl: String? = null
            if (!state.photoUri.isNullOrBlank()) {
                val cleanPath = state.photoUri.removePrefix("file://")
                val file = File(cleanPath)
                // A missing file gives null, and the run block below then shows the "photo not
                // found" message.
                val uploadRes = if (file.exists()) repository.uploadVisitPhoto(file) else null
                // An upload failure shows its own message when it has one; in every failing case
                // the activity is not logged.
                uploadedPhotoUrl = uploadRes?.getOrNull() ?: run {
                    _formState.value = state.copy(isSubmitting = false, errorMessage = uploadRes?.exceptionOrNull()?.localizedMessage ?: "Foto bukti tidak ditemukan. Ambil ulang foto lalu simpan lagi.")
                    return@launch
                }
            }

            // Log standard activity
            val request = CreateActivityRequest(
                salesId = currentSalesId,
                customerId = state.selectedCustomer?.id,
                clientName = state.clientName.trim(),
                activityType = state.activityType,
                location = state.location.trim(),
                result = state.result.trim(),
                orderValue = if (state.activityType == "order") (state.orderValue?.toDoubleOrNull() ?: 0.0) else 0.0,
                meatWeightKg = state.meatWeightKg?.toDoubleOrNull() ?: 0.0,
                photoUrl = uploadedPhotoUrl
            )

            // The order value is sent only for "order"; a weight that does not parse is sent as
            // 0.0.
            repository.submitActivity(request).fold(
                onSuccess = {
                    if (state.activeRouteId != null && state.activeRouteId > 0) {
                        // The route update runs in its own child coroutine and its result is not
                        // checked; the reset and onSuccess happen without waiting for it, and only
                        // a positive route id is updated.
                        launch {
                            repository.updateRouteStatus(state.activeRouteId, "completed")
                        }
                    }
                    _formState.value = ActivityFormState(submitSuccess = true)
                    onSuccess()
                },
                onFailure = { e ->
                    _formState.value = state.copy(
                        isSubmitting = false,
                        errorMessage = e.localizedMessage ?: "Terjadi kesalahan koneksi"
                    )
                }
            )
        }
    }

}
