/*
 * Shows the salesman ranking from LeaderboardViewModel's state flow and picks one of three bodies
 * on each recomposition: a centred spinner, a message with a retry button, or the ranked list. The
 * list puts the user's own MyRankCard first, then one LeaderboardRow per entry, and highlights the
 * row whose salesId matches the user's entry. Retry calls loadLeaderboard again and the state flow
 * brings the result back here. The back arrow only calls onBack, so navigation stays with the
 * caller.
 */
package com.dorrotix.sales.ui.leaderboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotix.sales.data.model.LeaderboardEntry
import com.dorrotix.sales.ui.theme.BorderSubtle
import com.dorrotix.sales.ui.theme.CanvasBg
import com.dorrotix.sales.ui.theme.CrmRed
import com.dorrotix.sales.ui.theme.PrimaryBrand
import com.dorrotix.sales.ui.theme.PrimaryBrandSubtle
import com.dorrotix.sales.ui.theme.SurfaceCard
import com.dorrotix.sales.ui.theme.TextMuted
import com.dorrotix.sales.ui.theme.TextPrimary

/**
 * LeaderboardScreen - Peringkat salesman berdasarkan poin aktivitas, dengan peringkat sendiri di atas.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LeaderboardScreen(
    viewModel: LeaderboardViewModel,
    onBack: () -> Unit,
) {
    // The by delegate reads the collected State, so each new value emitted by uiState recomposes
    // the whole screen and re-evaluates the branch below.
    val uiState by viewModel.uiState.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali", tint = TextPrimary)
                    }
                },
                title = { Text("Leaderboard", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = TextPrimary) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = SurfaceCard)
            )
        },
        containerColor = CanvasBg
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // The spinner needs both conditions, so a reload while rows already exist keeps the
            // old list on screen. For example, isLoading true with five entries shows the list,
            // and isLoading true with zero entries shows the spinner.
            if (uiState.isLoading && uiState.leaderboard.isEmpty()) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = PrimaryBrand)
            } else if (uiState.error != null || uiState.leaderboard.isEmpty()) {
                // The repository answers a failed request with an empty list, so an empty
                // ranking offers the same retry as an error.
                Column(
                    modifier = Modifier.align(Alignment.Center).padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // When error is set it is shown in red and takes precedence over the muted
                    // empty text. An error also hides a non-empty list, because this branch is
                    // checked before the list branch.
                    Text(uiState.error ?: "Belum ada data peringkat", color = if (uiState.error != null) CrmRed else TextMuted, fontSize = 13.sp)
                    // Retry only asks the view model to load again. While that request runs with
                    // an empty list, the first branch replaces this message with the spinner.
                    Button(onClick = { viewModel.loadLeaderboard() }, colors = ButtonDefaults.buttonColors(containerColor = PrimaryBrand)) {
                        Text("Coba Lagi")
                    }
                }
            } else {
                // Reached only when error is null and the leaderboard has at least one entry.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The card has its own fixed key so it cannot clash with the salesId keys of
                    // the rows. Lazy list keys must be unique, so every salesId in the leaderboard
                    // has to be distinct.
                    uiState.myEntry?.let { mine ->
                        item(key = "my_rank") { MyRankCard(mine) }
                    }
                    // If the user's entry also appears in the leaderboard, it is shown twice: once
                    // in the card above and once as a highlighted row here.
                    items(uiState.leaderboard, key = { it.salesId }) { entry ->
                        LeaderboardRow(entry, isMine = entry.salesId == uiState.myEntry?.salesId)
                    }
                }
            }
        }
    }
}

/**
 * Shows the user's own entry as white text on the brand colour. Every number comes straight from
 * the entry and nothing is computed here. For rank 3, 120 of 200 points and achievementPercentage
 * 60, it reads "#3", "120 / 200 poin" and "Pencapaian 60%".
 */
@Composable
private fun MyRankCard(entry: LeaderboardEntry) {
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = PrimaryBrand) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Peringkat Anda", fontSize = 11.sp, color = Color.White.copy(alpha = 0.8f))
                Text("#${entry.rank}", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = Color.White)
                Text(entry.salesName, fontSize = 13.sp, color = Color.White)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text("${entry.totalPoints} / ${entry.targetPoints} poin", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = Color.White)
                Text("Pencapaian ${entry.achievementPercentage}%", fontSize = 11.sp, color = Color.White.copy(alpha = 0.8f))
            }
        }
    }
}

/**
 * One ranked entry. isMine switches both the fill and the border to the brand colours, so the
 * user's row stands out inside the list.
 */
@Composable
private fun LeaderboardRow(entry: LeaderboardEntry, isMine: Boolean) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = if (isMine) PrimaryBrandSubtle else SurfaceCard,
        border = BorderStroke(1.dp, if (isMine) PrimaryBrand else BorderSubtle)
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The fixed 44dp width keeps names aligned from row to row whether the rank has one
            // digit or three.
            Text("#${entry.rank}", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = PrimaryBrand, modifier = Modifier.width(44.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(entry.salesName, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = TextPrimary)
                // Region and the three activity counts are joined with middle dots, for example
                // "Jakarta · 4 kunjungan · 2 order · 1 closing".
                Text(
                    "${entry.region} · ${entry.visitCount} kunjungan · ${entry.orderCount} order · ${entry.closingCount} closing",
                    fontSize = 11.sp, color = TextMuted
                )
            }
            Text("${entry.totalPoints} poin", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = TextPrimary)
        }
    }
}
