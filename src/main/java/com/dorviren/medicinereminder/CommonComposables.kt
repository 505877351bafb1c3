/*
 * Small composables that the screens share: the titled section card, the warning card, the
 * missed-dose safety text, a calendar day's label, and tx, which picks a text by the language in
 * the user settings that MainContent provides.
 */
package com.dorviren.medicinereminder

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate

/** The language code of the user settings ("my" or "en"). */
val LocalLanguage = compositionLocalOf { "my" }

@Composable
fun tx(my: String, en: String): String = if (LocalLanguage.current == "en") en else my

@Composable
fun LargeSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth().padding(vertical = 7.dp)) {
        Column(Modifier.padding(14.dp)) {
            Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 6.dp))
            content()
        }
    }
}

@Composable
fun WarningCard(text: String) {
    Card(
        Modifier.fillMaxWidth().padding(vertical = 6.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer, contentColor = MaterialTheme.colorScheme.onErrorContainer)
    ) {
        Text("⚠ $text", Modifier.padding(12.dp))
    }
}

@Composable
fun SafetyMissedDoseText() {
    Text(
        "Missed dose: ဆေးသောက်ရန် မေ့သွားပါက နောက်တစ်ကြိမ်တွင် နှစ်ဆ မသောက်ပါနှင့်။ ဆရာဝန်/ဆေးဝါးပညာရှင် ညွှန်ကြားချက်အတိုင်းသာ လိုက်နာပါ။",
        fontSize = 12.sp,
        modifier = Modifier.padding(top = 12.dp)
    )
}

/** A calendar cell: the day number, bold and underlined on the selected day, over the day's taken count. */
@Composable
fun HistoryDayLabel(dayNum: Int, date: LocalDate, selectedDay: LocalDate, taken: Int) {
    val selected = date == selectedDay
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            "$dayNum",
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            textDecoration = if (selected) TextDecoration.Underline else null
        )
        if (taken > 0) Text("✓$taken", fontSize = 10.sp)
    }
}
