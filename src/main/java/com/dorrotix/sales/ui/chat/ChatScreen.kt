/*
 * Shows the conversation with the central admin as a scrolling list, a row of quick-reply chips,
 * and a text box with a send button. Everything comes from ChatViewModel's uiState. The screen
 * itself keeps only the draft text, the scroll state and the set of message ids already seen.
 * Warnings are drawn as red cards that, on tap, mark themselves read and clear their notification;
 * other messages are bubbles aligned by sender. A side effect compares each new message list with
 * the ids seen before and posts a notification for new unread messages from others.
 */
package com.dorrotix.sales.ui.chat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotix.sales.data.model.ChatMessage
import com.dorrotix.sales.ui.theme.CanvasBg
import com.dorrotix.sales.ui.theme.CrmRed
import com.dorrotix.sales.ui.theme.CrmRedBg
import com.dorrotix.sales.ui.theme.PrimaryBrand
import com.dorrotix.sales.ui.theme.StatusGrayBg
import com.dorrotix.sales.ui.theme.SurfaceCard
import com.dorrotix.sales.ui.theme.TextMuted
import com.dorrotix.sales.ui.theme.TextPrimary
import com.dorrotix.sales.util.DateTimeUtils
import com.dorrotix.sales.util.NotificationHelper

private val defaultQuickReplies = listOf("Siap, Pak", "Baik, segera saya tindak lanjuti", "Sedang di lokasi pelanggan", "Terima kasih")

/**
 * ChatScreen - Percakapan dengan admin pusat, termasuk peringatan operasional.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatScreen(
    viewModel: ChatViewModel,
    onBack: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Held with remember, so the draft survives recomposition but not recreation of the activity.
    val inputText = remember { mutableStateOf("") }
    val listState = rememberLazyListState()

    // The newest message is at the bottom; keep it in view when the list grows.
    LaunchedEffect(uiState.messages.size) {
        // Keyed on the size, so a poll that replaces messages without changing the count does not
        // scroll. The guard avoids scrolling to index -1 on an empty list.
        if (uiState.messages.isNotEmpty()) listState.scrollToItem(uiState.messages.size - 1)
    }

    // Unread messages from others that a later poll brings raise a notification; the list shown
    // when loading ends first only records what is already known.
    val knownIds = remember { mutableStateOf<Set<Int>?>(null) }
    // Restarts whenever the list or the loading flag changes. For example, the first finished load
    // with ids {1,2} only stores {1,2}. A later list {1,2,3}, where 3 is unread and from another
    // sender, notifies for 3 and stores {1,2,3}.
    LaunchedEffect(uiState.messages, uiState.isLoading) {
        // Messages that arrive while loading are not recorded, so once loading clears they are
        // compared against the older baseline and still notify.
        if (uiState.isLoading) return@LaunchedEffect
        val known = knownIds.value
        if (known != null) {
            // The message id passed here is the same id later given to cancelNotification on a
            // warning tap, so both calls refer to the same message. The last argument flags
            // warnings.
            uiState.messages.filter { it.id !in known && it.senderId != uiState.currentSalesId && !it.isRead }.forEach {
                NotificationHelper.showIncomingMessageNotification(context, it.id, it.senderName, it.message, it.messageType == "warning")
            }
        }
        // Replaced with the whole current list rather than merged, so an id that drops out and
        // later comes back counts as new again.
        knownIds.value = uiState.messages.map { it.id }.toSet()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali", tint = TextPrimary)
                    }
                },
                title = {
                    Column {
                        Text("Admin Pusat", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = TextPrimary)
                        // When unread warnings remain, the subtitle switches to their count in
                        // red; for example, 2 shows "2 peringatan belum dibaca". At 0 it shows
                        // currentSalesName.
                        Text(
                            if (uiState.warningCount > 0) "${uiState.warningCount} peringatan belum dibaca" else uiState.currentSalesName,
                            fontSize = 11.sp, color = if (uiState.warningCount > 0) CrmRed else TextMuted
                        )
                    }
                },
                actions = {
                    IconButton(onClick = onOpenSettings) {
                        Icon(imageVector = Icons.Default.Settings, contentDescription = "Pengaturan", tint = TextPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = SurfaceCard)
            )
        },
        containerColor = CanvasBg
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // A non-null error shows as a red line above the list without hiding the messages.
            uiState.errorMessage?.let {
                Text(it, color = CrmRed, fontSize = 12.sp, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp))
            }
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // The spinner shows only during a load with nothing yet to show. The LazyColumn is
                // composed in every branch; with no messages it is empty, leaving the spinner or
                // the empty text visible.
                if (uiState.isLoading && uiState.messages.isEmpty()) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = PrimaryBrand)
                } else if (uiState.messages.isEmpty()) {
                    Text("Belum ada pesan", color = TextMuted, fontSize = 13.sp, modifier = Modifier.align(Alignment.Center))
                }
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Keyed by message id, so ids must be unique within the list.
                    items(uiState.messages, key = { it.id }) { msg ->
                        if (msg.messageType == "warning") {
                            // The tap asks the view model to mark the warning read and removes its
                            // notification under the same id.
                            WarningMessage(msg) {
                                viewModel.markWarningRead(msg.id)
                                NotificationHelper.cancelNotification(context, msg.id)
                            }
                        } else {
                            // Ownership is judged by comparing senderId with currentSalesId. The
                            // user's own messages align right in the brand colour; others align
                            // left in grey.
                            ChatBubble(msg, isMine = msg.senderId == uiState.currentSalesId)
                        }
                    }
                }
            }
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                quickReplies(defaultQuickReplies, viewModel)
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                OutlinedTextField(
                    value = inputText.value,
                    onValueChange = onInputChange(inputText),
                    placeholder = { Text("Tulis pesan...", fontSize = 13.sp) },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(20.dp)
                )
                // While a send runs, the button is replaced by a spinner, so a second tap cannot
                // start a parallel send; the text box stays editable.
                if (uiState.isSending) {
                    CircularProgressIndicator(modifier = Modifier.padding(12.dp), color = PrimaryBrand)
                } else {
                    IconButton(onClick = { sendInput(viewModel, inputText) }) {
                        Icon(imageVector = Icons.AutoMirrored.Filled.Send, contentDescription = "Kirim", tint = PrimaryBrand)
                    }
                }
            }
        }
    }
}

@Composable
private fun ChatBubble(msg: ChatMessage, isMine: Boolean) {
    // Arrangement.End pushes the user's own bubbles to the right edge, and widthIn caps each
    // bubble at 280 dp so long texts wrap.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start) {
        Surface(
            shape = RoundedCornerShape(14.dp),
            color = if (isMine) PrimaryBrand else StatusGrayBg,
            modifier = Modifier.widthIn(max = 280.dp)
        ) {
            Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                Text(msg.message, fontSize = 13.sp, color = if (isMine) Color.White else TextPrimary)
                Text(
                    DateTimeUtils.formatTimeOnlyWib(msg.createdAt), fontSize = 10.sp,
                    color = if (isMine) Color.White.copy(alpha = 0.7f) else TextMuted
                )
            }
        }
    }
}

@Composable
private fun WarningMessage(msg: ChatMessage, onMarkRead: () -> Unit) {
    // Only an unread warning reacts to a tap; a read one stays as a plain record.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(enabled = !msg.isRead, onClick = onMarkRead),
        shape = RoundedCornerShape(12.dp),
        color = if (msg.isRead) StatusGrayBg else CrmRedBg,
        border = BorderStroke(1.dp, if (msg.isRead) Color(0xFFE2E8F0) else CrmRed)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            // The heading stays red whether the warning is read or not; only the card's fill, its
            // border and the bottom hint change with isRead.
            Text("⚠️ Peringatan dari ${msg.senderName}", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = CrmRed)
            Text(msg.message, fontSize = 13.sp, color = TextPrimary)
            Text(
                if (msg.isRead) "Sudah dibaca" else "Ketuk untuk menandai sudah dibaca",
                fontSize = 10.sp, color = TextMuted
            )
        }
    }
}
