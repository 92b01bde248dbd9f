/*
 * Prebuilt composable lambdas for a health trends screen: a back arrow, a metrics chart card, an
 * insights card and a "Book Now" label. Each card hands its content lambda to a Material3 Card,
 * which runs it inside a ColumnScope. The chart content stacks a title row, a two-item legend, a
 * canvas chart and a month label row. The chart plots two fixed six-point series against a 0 to
 * 150 axis. All values and text are constants, so no state is shared and no call order is needed.
 */
package com.weldevel.patient.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldevel.patient.ui.theme.curaEmeraldLight
import com.weldevel.patient.ui.theme.curaSkyPrimary
import com.weldevel.patient.ui.theme.pureWhite
import com.weldevel.patient.ui.theme.slate100
import com.weldevel.patient.ui.theme.slate200
import com.weldevel.patient.ui.theme.slate400
import com.weldevel.patient.ui.theme.slate700
import com.weldevel.patient.ui.theme.slate900

/**
 * Each member is a val, so every lambda is built once, on first use of the object, and the same
 * instance is handed out on each use after that.
 */
public object ComposableSingletonsHealthTrendsScreen {
  internal val backArrow: @Composable () -> Unit = { Text("←", fontSize = 20.sp,
      fontWeight = FontWeight.Bold, color = slate900) }


  /**
   * Its ColumnScope receiver lets it be passed straight in as a Card's content, as
   * metricsChartCard does.
   */
  internal val metricsChartContent: @Composable ColumnScope.() -> Unit = {
      Column(Modifier.fillMaxWidth().padding(16.dp),
      verticalArrangement = Arrangement.Top, horizontalAlignment =
      Alignment.Start) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement =
        Arrangement.SpaceBetween, verticalAlignment =
        Alignment.CenterVertically) {
      Text("Key Health Metrics", fontSize = 15.sp, fontWeight =
          FontWeight.Bold, color = slate900)
      Text("View Details ➔", fontSize = 12.sp, fontWeight =
          FontWeight.SemiBold, color = curaSkyPrimary)
    }
    Spacer(Modifier.height(10.dp))
    Row(Modifier.fillMaxWidth(), horizontalArrangement =
        Arrangement.spacedBy(16.dp), verticalAlignment =
        Alignment.CenterVertically) {
      Row(verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.Start) {
        Box(Modifier.size(10.dp).clip(CircleShape).background(curaSkyPrimary))
        Spacer(Modifier.width(6.dp))
        Text("Hemoglobin", fontSize = 12.sp, fontWeight = FontWeight.Medium,
            color = slate700)
      }
      Row(verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.Start) {
        Box(Modifier.size(10.dp).clip(CircleShape).background(Color(0xFF8B5CF6L)))
        Spacer(Modifier.width(6.dp))
        Text("Glucose", fontSize = 12.sp, fontWeight = FontWeight.Medium,
            color = slate700)
      }
    }
    Spacer(Modifier.height(18.dp))
    // The fixed 180dp height is shared by the axis label column and the canvas, so label spacing
    // and plot height change together.
    Box(Modifier.fillMaxWidth().height(180.dp), contentAlignment = Alignment.TopStart)
        {
      Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.Top) {
        // SpaceBetween puts "150" at the top and "0" at the bottom. The middle two labels are
        // spread evenly between them, lining up roughly with the grid lines drawn below.
        Column(Modifier.width(32.dp).fillMaxHeight(), verticalArrangement =
            Arrangement.SpaceBetween, horizontalAlignment = Alignment.Start) {
          Text("150", fontSize = 10.sp, color = slate400)
          Text("100", fontSize = 10.sp, color = slate400)
          Text("50", fontSize = 10.sp, color = slate400)
          Text("0", fontSize = 10.sp, color = slate400)
        }
        // weight(1f) gives the canvas all the width left after the 32dp label column.
        Canvas(Modifier.weight(1f).fillMaxHeight()) {
          val w = size.width
          val h = size.height
          val monthsCount = 6
          // Six points leave five gaps. For example, w = 500px gives stepX = 100, so the points
          // sit at x = 0, 100, …, 500 and touch both edges.
          val stepX = w / (monthsCount - 1)
          for (i in 0 until 4) {
            // i runs 0 to 3, giving lines at y = 0, h/3, 2h/3 and h, one for each axis label.
            val y = (h / 3) * i
            this.drawLine(color = slate100, start = Offset(0f, y),
                end = Offset(w, y), strokeWidth = 1.dp.toPx())
          }
          // Values are plotted on a 0..150 scale, matching the axis labels
          val hbValues = listOf(68f, 76f, 80f, 92f, 115f, 148f)
          // Each list has six entries, matching monthsCount and the six month labels. A longer
          // list would be drawn past the right edge, because stepX is fixed by monthsCount.
          val glValues = listOf(44f, 70f, 72f, 78f, 94f, 110f)
          val glPath = Path()
          val glAreaPath = Path()
          for ((i, value) in glValues.withIndex()) {
            val x = i * stepX
            // Canvas y grows downward, so the value is flipped. With h = 300px, 44 maps to 300 -
            // 88 = 212 and 148 maps to about 4, near the top.
            val y = h - (value / 150f * h)
            if (i == 0) {
              glPath.moveTo(x, y)
              // The fill outline starts on the baseline under the first point and rises to it, so
              // the closed shape covers the area under the curve.
              glAreaPath.moveTo(x, h)
              glAreaPath.lineTo(x, y)
            } else {
              glPath.lineTo(x, y)
              glAreaPath.lineTo(x, y)
            }
            // After the last point, the fill drops back to the baseline and closes. This makes a
            // polygon bounded by the curve, both edges and the bottom.
            if (i == glValues.size - 1) {
              glAreaPath.lineTo(x, h)
              glAreaPath.close()
            }
          }
          // The fill is drawn first so that both lines and all dots paint over it. Its gradient
          // fades from 25% to 2% opacity toward the bottom.
          this.drawPath(path = glAreaPath, brush = Brush.verticalGradient(colors =
              listOf(Color(0xFF8B5CF6L).copy(alpha = 0.25f), Color(0xFF8B5CF6L).copy(alpha =
              0.02f))))
          this.drawPath(path = glPath, color = Color(0xFF8B5CF6L), style =
              Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Round))
          val hbPath = Path()
          for ((i, value) in hbValues.withIndex()) {
            val x = i * stepX
            val y = h - (value / 150f * h)
            if (i == 0) {
              hbPath.moveTo(x, y)
            } else {
              hbPath.lineTo(x, y)
            }
          }
          this.drawPath(path = hbPath, color = curaSkyPrimary, style =
              Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Round))
          // Each 4dp white circle sits under a 2.5dp coloured one, leaving a 1.5dp white ring that
          // separates the dot from the line behind it.
          for ((i, value) in hbValues.withIndex()) {
            val x = i * stepX
            val y = h - (value / 150f * h)
            this.drawCircle(color = pureWhite, radius = 4.dp.toPx(), center =
                Offset(x, y))
            this.drawCircle(color = curaSkyPrimary, radius = 2.5.dp.toPx(),
                center = Offset(x, y))
          }
          // The glucose dots are drawn last, so where they overlap hemoglobin dots or lines,
          // glucose shows on top.
          for ((i, value) in glValues.withIndex()) {
            val x = i * stepX
            val y = h - (value / 150f * h)
            this.drawCircle(color = pureWhite, radius = 4.dp.toPx(), center =
                Offset(x, y))
            this.drawCircle(color = Color(0xFF8B5CF6L), radius = 2.5.dp.toPx(),
                center = Offset(x, y))
          }
        }
      }
    }
    // The 32dp start padding matches the axis label column width, so the months span only the
    // canvas width. SpaceBetween pins "May" and "Oct" to the ends, matching x = 0 and x = w.
    Row(Modifier.fillMaxWidth().padding(start = 32.dp, top = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment =
        Alignment.Top) {
      listOf("May", "Jun", "Jul", "Aug", "Sep", "Oct").forEach { monthLabel ->
        Text(text = monthLabel, fontSize = 10.sp, fontWeight = FontWeight.Medium,
            color = slate400)
      }
    }
  }
}

  /**
   * This wraps metricsChartContent in a white card. The 1dp border uses the same 18dp corner shape
   * as the card, so the outline follows its rounded edges.
   */
  internal val metricsChartCard: @Composable LazyItemScope.() -> Unit = {
      Card(Modifier.fillMaxWidth().border(1.dp, slate200, RoundedCornerShape(18.dp)),
      RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor =
      pureWhite), content = metricsChartContent)
  }


  internal val insightsContent: @Composable ColumnScope.() -> Unit = {
    Row(Modifier.fillMaxWidth().padding(14.dp), horizontalArrangement =
        Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
      // A fixed 40dp circular badge with the icon centred in it.
      Box(Modifier.size(40.dp).clip(CircleShape).background(curaEmeraldLight),
          contentAlignment = Alignment.Center) {
        Text("💡", fontSize = 20.sp)
      }
      Spacer(Modifier.width(12.dp))
      // weight(1f) lets the text column take the rest of the row after the badge and spacer, so
      // long text wraps instead of pushing off screen.
      Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start) {
        Text("Health Insights", fontSize = 14.sp, fontWeight = FontWeight.Bold,
            color = slate900)
        Spacer(Modifier.height(2.dp))
        Text("Your Hemoglobin levels are within normal range. ✓", fontSize = 11.sp,
            fontWeight = FontWeight.Medium, color = Color(0xFF065F46L))
      }
    }
}

  /**
   * This wraps insightsContent in a green-tinted card, with the border and card sharing one 16dp
   * corner shape.
   */
  internal val insightsCard: @Composable LazyItemScope.() -> Unit = {
      Card(Modifier.fillMaxWidth().border(1.dp, Color(0xFFDCFCE7L), RoundedCornerShape(16.dp)),
      RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor =
      Color(0xFFF0FDF4L)), content = insightsContent)
  }


  /**
   * Its RowScope receiver fits slots that lay out content in a row. The white text assumes a
   * darker background behind it.
   */
  internal val bookNowLabel: @Composable RowScope.() -> Unit = { Text("Book Now",
      fontSize = 11.sp, fontWeight = FontWeight.Bold, color = pureWhite) }
}
