/*
 * Builds a rectangular outline with a smooth dip cut into the middle of its top edge. The top
 * corners are rounded when cornerRadius is positive, and the bottom corners stay square.
 * createOutline traces the top edge from left to right, curves down into a notch centred on the
 * width, and climbs back out. It then closes along the right, bottom and left sides.
 */
package com.dorrotix.sales.ui.components

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

class CurvedNotchShape(
    private val cradleRadius: Float,
    private val cradleDepth: Float,
    private val cornerRadius: Float,
    private val cornerSmoothing: Float,
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        val path = Path()
        val w = size.width
        val h = size.height
        val cx = w / 2f

        path.moveTo(0f, cornerRadius)
        if (cornerRadius > 0f) path.quadraticBezierTo(0f, 0f, cornerRadius, 0f)

        // The notch starts cornerSmoothing before the cradle edge. For example, width 400, radius
        // 40 and smoothing 20 give cx 200, startX 140 and endX 260.
        val startX = cx - cradleRadius - cornerSmoothing
        path.lineTo(startX, 0f)
        path.cubicTo(
            startX + cornerSmoothing * 0.6f, 0f,
            cx - cradleRadius, cradleDepth * 0.28f,
            cx - cradleRadius * 0.72f, cradleDepth * 0.72f,
        )
        // Because y grows downward, the notch bottom lies flat at cradleDepth between ±0.15
        // radius, meeting the centre at full depth.
        path.cubicTo(
            cx - cradleRadius * 0.38f, cradleDepth,
            cx - cradleRadius * 0.15f, cradleDepth,
            cx, cradleDepth,
        )
        path.cubicTo(
            cx + cradleRadius * 0.15f, cradleDepth,
            cx + cradleRadius * 0.38f, cradleDepth,
            cx + cradleRadius * 0.72f, cradleDepth * 0.72f,
        )
        val endX = cx + cradleRadius + cornerSmoothing
        path.cubicTo(
            cx + cradleRadius, cradleDepth * 0.28f,
            endX - cornerSmoothing * 0.6f, 0f,
            endX, 0f,
        )

        path.lineTo(w - cornerRadius, 0f)
        if (cornerRadius > 0f) path.quadraticBezierTo(w, 0f, w, cornerRadius)

        path.lineTo(w, h)
        path.lineTo(0f, h)
        path.close()
        return Outline.Generic(path)
    }
}
