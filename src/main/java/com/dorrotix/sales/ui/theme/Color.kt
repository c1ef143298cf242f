/*
 * Defines the app's palette as top-level Compose Color constants, grouped into neutrals, brand,
 * status pairs, CRM component colors and a numbered card and icon set. Each value is a 32-bit ARGB
 * literal whose top byte FF makes it fully opaque. Theme.kt feeds some of these into the Material
 * color scheme, while others are used by name. Several names share one value, so retinting a role
 * means changing every constant that carries that value.
 */
package com.dorrotix.sales.ui.theme

import androidx.compose.ui.graphics.Color

// =====================================================
// SHARED BASE TOKENS
// =====================================================

// Neutrals
val CanvasBg = Color(0xFFFFFFFF)
/**
 * Same value as CanvasBg, so a card is not set apart from the canvas by fill color alone.
 */
val SurfaceCard = Color(0xFFFFFFFF)
val BorderSubtle = Color(0xFFE4E4E7)
val BorderMedium = Color(0xFFD4D4D8)
val TextPrimary = Color(0xFF09090B)
val TextSecondary = Color(0xFF52525B)
val TextMuted = Color(0xFF71717A)

// =====================================================
// PRIMARY SYSTEM
// =====================================================

// DorroTix Sales brand
val PrimaryBrand = Color(0xFF1D4ED8)
val PrimaryBrandDark = Color(0xFF1E40AF)
val PrimaryBrandSubtle = Color(0xFFEFF6FF)

// =====================================================
// STATUS SYSTEM
// =====================================================

// Success
val StatusEmerald = Color(0xFF059669)
val StatusEmeraldBg = Color(0xFFECFDF5)

// Info
val StatusSky = Color(0xFF0284C7)
/**
 * Refers to StatusSky itself rather than repeating the literal, so editing StatusSky changes
 * SkyBlue too.
 */
val SkyBlue = StatusSky                   // Alias (Sales components)
val StatusSkyBg = Color(0xFFF0F9FF)

// Warning
val StatusAmber = Color(0xFFD97706)
val StatusAmberBg = Color(0xFFFFFBEB)

// Special (Purple)
val StatusPurple = Color(0xFF7C3AED)
val StatusPurpleBg = Color(0xFFF5F3FF)

// Generic chip BG
val StatusGrayBg = Color(0xFFF4F4F5)

// =====================================================
// CRM COMPONENT COLORS
// =====================================================

val CrmBluePrimary = Color(0xFF1D4ED8)
val CrmBlueAction = Color(0xFF2563EB)
val CrmBlueAccent = Color(0xFF3B82F6)
val CrmBlueLight = Color(0xFFEFF6FF)
val CrmBlueBorder = Color(0xFFBFDBFE)
val CrmPillBg = Color(0xFFF4F4F5)
val CrmGreen = Color(0xFF10B981)
val CrmGreenBg = Color(0xFFECFDF5)
val CrmRed = Color(0xFFEF4444)
val CrmRedBg = Color(0xFFFEF2F2)
/**
 * Same literal as CrmBlueLight and PrimaryBrandSubtle.
 */
val CrmNavActiveBg = Color(0xFFEFF6FF)

/**
 * Repeats the literal of PrimaryBrand, CrmBluePrimary and ServiceColor1; because these are
 * separate vals, editing one does not move the others.
 */
val IktBrandPrimary = Color(0xFF1D4ED8)
val IktBrandBg = Color(0xFFF8FAFC)
val IktTextDark = Color(0xFF1C1C1C)
val IktTextGray = Color(0xFF727272)
val IktBorder = Color(0xFFE8E8E8)
val IktNavActiveBg = Color(0xFFEFF6FF)

// =====================================================
// CARD/ICON COLORS
// =====================================================

val ServiceColor1 = Color(0xFF1D4ED8)
val ServiceColor2 = Color(0xFF0284C7)
val ServiceColor3 = Color(0xFF2563EB)
val ServiceColor4 = Color(0xFF4F46E5)
val ServiceColor5 = Color(0xFF0891B2)
val ServiceColor6 = Color(0xFF3B82F6)
val ServiceColor7 = Color(0xFFE9651D)
/**
 * Same literal as IktBorder.
 */
val ServiceColor8 = Color(0xFFE8E8E8)

// Done / confirmed state (sales order ticked)
val IktGreen = Color(0xFF16A34A)
