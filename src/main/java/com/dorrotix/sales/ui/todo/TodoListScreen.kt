package com.dorrotix.sales.ui.todo

import android.app.DatePickerDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dorrotix.sales.data.model.RouteScheduleItem
import com.dorrotix.sales.data.repository.SalesRepository
import com.dorrotix.sales.ui.theme.CanvasBg
import com.dorrotix.sales.ui.theme.CrmBlueAction
import com.dorrotix.sales.ui.theme.CrmRed
import com.dorrotix.sales.ui.theme.SurfaceCard
import com.dorrotix.sales.ui.theme.TextMuted
import com.dorrotix.sales.ui.theme.TextPrimary
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * To-do list of the salesman: the route schedule of a chosen day and the open receivables, in two
 * tabs sharing one search field. Check-in sets the route in progress and hands the whole route to
 * onCheckIn, which opens the activity form for it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TodoListScreen(
    repository: SalesRepository,
    onNavigateBack: () -> Unit,
    onCheckIn: (route: RouteScheduleItem) -> Unit,
    viewModel: TodoListViewModel = viewModel(
        factory = viewModelFactory { addInitializer(TodoListViewModel::class, TodoListVmInitializer(repository)) }
    ),
) {
    // Each new state emitted by the model triggers a recomposition. Everything below reads this
    // snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Built once per composition instead of on every recomposition. With maximumFractionDigits set
    // to 0, amounts print without decimals.
    val rupiahFormatter = remember {
        NumberFormat.getCurrencyInstance(Locale("id", "ID")).apply { maximumFractionDigits = 0 }
    }
    // One selection state shared by every RouteCard below. It starts at -1.
    val selectedRouteId = remember { mutableStateOf(-1) }
    // Locale.US keeps the digits ASCII, so the string compares directly with the model's
    // yyyy-MM-dd selectedDate.
    val todayYmd = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    // The header label and the date picker both work on this Date parsed from the model's date
    // string.
    val selectedDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(uiState.selectedDate) ?: Date()
    // Only counts as today while the date filter is on. With all dates shown, the "Hari Ini"
    // shortcut stays visible.
    val isToday = uiState.filterByDate && uiState.selectedDate == todayYmd
    // Sorted here so that every consumer below sees one order.
    val routes = uiState.filteredRoutes.sortedWith(RouteScheduleOrderComparator())
    // The model is told first and navigation follows, so the in-progress update is already started
    // when the form opens. Keyed on both inputs, so a new onCheckIn from the caller is picked up.
    val onCheckInRoute: (RouteScheduleItem) -> Unit = remember(viewModel, onCheckIn) {
        { route ->
            viewModel.markRouteInProgress(route.id)
            onCheckIn(route)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        // The caller handles going back. The screen only reports the tap.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali", tint = TextPrimary)
                    }
                },
                title = { Text("To-Do List", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = TextPrimary) },
                actions = {
                    IconButton(onClick = { viewModel.loadData() }) {
                        // Reload goes through the model, so the loading bar and the error text
                        // below follow it.
                        Icon(Icons.Default.Refresh, contentDescription = "Muat Ulang", tint = TextPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = SurfaceCard)
            )
        },
        containerColor = CanvasBg
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // Tab 0 is the route schedule and tab 1 is receivables. The model holds the index, so
            // the choice survives recomposition.
            TabRow(selectedTabIndex = uiState.selectedTab, containerColor = SurfaceCard, contentColor = CrmBlueAction) {
                Tab(
                    selected = uiState.selectedTab == 0,
                    onClick = { viewModel.setSelectedTab(0) },
                    text = { Text("Rute Kunjungan", fontSize = 13.sp, fontWeight = FontWeight.Bold) }
                )
                Tab(
                    selected = uiState.selectedTab == 1,
                    onClick = { viewModel.setSelectedTab(1) },
                    text = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Piutang", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.width(6.dp))
                            Surface(shape = RoundedCornerShape(6.dp), color = CrmRed) {
                                // The badge reads the overdue count from the state, so it shows
                                // even while the route tab is open.
                                OverdueCountLabel(uiState.totalOverdueCount)
                            }
                        }
                    }
                )
            }
            // One query is shared by both tabs. Only the placeholder tells the user which fields
            // the active tab searches.
            OutlinedTextField(
                value = uiState.searchQuery,
                onValueChange = viewModel::setSearchQuery,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = {
                    Text(if (uiState.selectedTab == 0) "Cari outlet, alamat, tujuan..." else "Cari pelanggan, invoice, produk...", fontSize = 13.sp)
                },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = TextMuted) },
                singleLine = true,
                shape = RoundedCornerShape(10.dp)
            )
            // Date controls only affect routes, so they appear only on tab 0.
            if (uiState.selectedTab == 0) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The picker opens on the chosen day; picking a day turns the date filter on.
                    OutlinedButton(
                        onClick = {
                            val cal = Calendar.getInstance().apply { time = selectedDate }
                            DatePickerDialog(
                                context,
                                { _, year, month, day ->
                                    viewModel.setSelectedDate(Calendar.getInstance().apply { set(year, month, day) }.time)
                                },
                                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)
                            ).show()
                        },
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        Icon(Icons.Default.CalendarToday, contentDescription = "Pilih Tanggal", modifier = Modifier.size(14.dp))
                        Spacer(Modifier.width(6.dp))
                        // While filtering, this shows the raw yyyy-MM-dd string. Otherwise it
                        // shows "Semua Tanggal".
                        Text(if (uiState.filterByDate) uiState.selectedDate else "Semua Tanggal", fontSize = 12.sp)
                    }
                    // Hidden when today is already the filtered day. Tapping it sets the current
                    // date through the same setter as the picker.
                    if (!isToday) {
                        TextButton(onClick = { viewModel.setSelectedDate(Date()) }) {
                            Text("Hari Ini", fontSize = 12.sp)
                        }
                    }
                }
            }
            // Shown while the model reports loading, above the list, so the list stays visible
            // during a reload.
            if (uiState.isLoading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = 4.dp), color = CrmBlueAction)
            }
            // Any error from the model appears as red text and does not replace the list.
            uiState.errorMessage?.let {
                Text(it, color = CrmRed, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp)
            ) {
                if (uiState.selectedTab == 0) {
                    item {
                        // The chip counts follow the date and search, not the chosen chip itself.
                        RouteFilterChips(uiState.copy(routeFilter = "Semua").filteredRoutes, uiState.routeFilter, viewModel::setRouteFilter)
                    }
                    // With nothing to show, the empty card gets the unfiltered routes and two ways
                    // out: showing all dates, or jumping to a date string.
                    if (routes.isEmpty()) {
                        item {
                            EmptyRouteCard(
                                isToday = isToday,
                                allRoutes = uiState.routes,
                                onShowAllDates = { viewModel.setFilterByDate(false) },
                                onSelectDateString = viewModel::setSelectedDateString,
                            )(this)
                        }
                    } else {
                        item {
                            // Gets the same sorted list as the cards below, so the map button
                            // opens the stops in card order. The title tells a single day from the
                            // all-dates view.
                            RouteTabCard(
                                totalCount = routes.size,
                                completedCount = uiState.completedRoutesCount,
                                routes = routes,
                                targetTitle = if (uiState.filterByDate) "Target Kunjungan" else "Semua Jadwal Rute",
                                isToday = isToday,
                                selectedDate = selectedDate,
                                context = context,
                            )(this)
                        }
                        // Keys on the route rather than the index, so item state stays with its
                        // route when sorting or filtering moves it.
                        itemsIndexed(routes, key = RouteIdKey) { _, route ->
                            RouteCard(route, selectedRouteId, onCheckInRoute)
                        }
                    }
                } else {
                    // Read once, so the count and the key lambda below index the same list.
                    val invoices = uiState.filteredInvoices
                    item {
                        ReceivablesSummaryItem(rupiahFormatter, uiState.totalOverdueAmount, uiState.totalOverdueCount)
                        Spacer(Modifier.size(12.dp))
                    }
                    item {
                        ReceivablesFilterRow(uiState.invoiceFilter, viewModel::setInvoiceFilter)
                        Spacer(Modifier.size(12.dp))
                    }
                    // The empty message waits until loading ends, so it does not flash before the
                    // first results arrive.
                    if (invoices.isEmpty() && !uiState.isLoading) {
                        item {
                            Text("Tidak ada faktur untuk filter ini.", color = TextMuted, fontSize = 12.sp)
                        }
                    }
                    // Keys come from each invoice, not its position. The click builds the action
                    // for the tapped invoice and runs it at once.
                    items(invoices.size, key = { index -> ReceivablesInvoiceIdKey(invoices[index]) }) { index ->
                        ReceivablesInvoiceItem(invoices, rupiahFormatter) { invoice ->
                            OpenWhatsAppAction(invoice, rupiahFormatter, context)()
                        }(this, index)
                    }
                }
            }
        }
    }
}
