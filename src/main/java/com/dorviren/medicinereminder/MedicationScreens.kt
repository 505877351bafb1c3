/*
 * Builds the add/edit form and the detail screen for one medication, both reading a
 * MedicineSnapshot by medication id. The form seeds editable text and flags from the existing
 * Medication and its first MedicationSchedule. It picks a photo, dates and times through platform
 * dialogs, and on save checks every input before handing a new Medication and MedicationSchedule
 * to onSave. The detail screen shows the stored values, warns when stock is low, and passes edit,
 * pause/resume and confirmed delete actions to its callbacks. Photos are referenced by a "photo:"
 * string that MedicationPhoto resolves to a file under the app's med_photos directory.
 */
package com.dorviren.medicinereminder

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorviren.medicinereminder.data.BackupCodec
import com.dorviren.medicinereminder.data.Medication
import com.dorviren.medicinereminder.data.MedicationSchedule
import com.dorviren.medicinereminder.data.MedicineSnapshot
import com.dorviren.medicinereminder.data.ScheduleCalculator
import java.io.File
import java.time.LocalDate
import java.time.LocalTime

/**
 * Weekday labels in daysMask bit order: index i is shown beside bit 1 shl i.
 */
private val dayNames = listOf("တနင်္လာ","အင်္ဂါ","ဗုဒ္ဓဟူး","ကြာသပတေး","သောကြာ","စနေ","တနင်္ဂနွေ")
/**
 * Choices offered as FilterChips; the stored type is one of these strings, and a new medication
 * starts as tablet.
 */
private val medicineTypes = listOf("tablet","capsule","liquid","drops","injection","other")

/**
 * A medicationId that matches no medicine puts the form in create mode, where every field starts
 * at its default and the saved ids are 0.
 */
@Composable fun MedicationForm(snapshot: MedicineSnapshot, profileId: Long, medicationId: Long, onBack:()->Unit, onSave:(Medication,MedicationSchedule)->Unit) {
    val ctx = LocalContext.current
    // Only the first schedule with this medication id is edited; with no match both lookups are
    // null and the defaults below apply.
    val existingMed = snapshot.medicines.firstOrNull { it.id == medicationId }
    val existingSchedule = snapshot.schedules.firstOrNull { it.medicationId == medicationId }
    // Keying remember on medicationId resets every field when the form is reused for another
    // medication, while edits survive recomposition.
    var name by remember(medicationId) { mutableStateOf(existingMed?.name ?: "") }
    var generic by remember(medicationId) { mutableStateOf(existingMed?.genericName ?: "") }
    var photo by remember(medicationId) { mutableStateOf(existingMed?.photoUri ?: "") }
    var type by remember(medicationId) { mutableStateOf(existingMed?.type ?: "tablet") }
    var dose by remember(medicationId) { mutableStateOf(existingMed?.dose ?: "") }
    var instructions by remember(medicationId) { mutableStateOf(existingMed?.instructions ?: "") }
    var food by remember(medicationId) { mutableStateOf(existingMed?.foodNote ?: "") }
    var doctor by remember(medicationId) { mutableStateOf(existingMed?.professional ?: "") }
    var pharmacy by remember(medicationId) { mutableStateOf(existingMed?.pharmacy ?: "") }
    // Dates are edited as ISO yyyy-MM-dd strings converted from epoch days; a new schedule starts
    // today, and a blank end means no end date.
    var start by remember(medicationId) { mutableStateOf(existingSchedule?.startEpochDay?.let { LocalDate.ofEpochDay(it).toString() } ?: LocalDate.now().toString()) }
    var end by remember(medicationId) { mutableStateOf(existingSchedule?.endEpochDay?.let { LocalDate.ofEpochDay(it).toString() } ?: "") }
    var times by remember(medicationId) { mutableStateOf(existingSchedule?.timesCsv ?: "08:00") }
    // 127 sets all seven low bits, so a new schedule repeats every day.
    var mask by remember(medicationId) { mutableIntStateOf(existingSchedule?.daysMask ?: 127) }
    var interval by remember(medicationId) { mutableStateOf(existingSchedule?.intervalHours?.toString() ?: "") }
    var one by remember(medicationId) { mutableStateOf(existingSchedule?.oneTime ?: false) }
    var stock by remember(medicationId) { mutableStateOf(existingMed?.stock?.toString() ?: "") }
    var unitsPerDose by remember(medicationId) { mutableStateOf(existingMed?.unitsPerDose?.toString() ?: "") }
    // Holds the message from the last failed photo import or save; each save attempt clears it
    // first.
    var error by remember { mutableStateOf("") }
    // GetContent gives null when the user backs out, which leaves the photo unchanged; an import
    // exception is shown as the error text instead of escaping.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if(uri!=null) try { photo=BackupCodec.importPhoto(ctx,uri) } catch(e:Exception){ error=e.message ?: "Photo import failed" }
    }
    // Setting this true composes the LaunchedEffect below, which shows the time dialog once. Both
    // the time callback and cancel set it false, so the effect leaves composition and the next tap
    // can start it again.
    var showPickerEffect by remember { mutableStateOf(false) }
    if(showPickerEffect) {
        LaunchedEffect(Unit) {
            val n=LocalTime.now()
            // The picked time is merged with the times parseTimes reads from the field, duplicates
            // dropped and the strings sorted. With 20:00 already set, picking 8:05 gives "08:05,
            // 20:00". The dialog shows a 12-hour clock, but h still arrives as 0–23.
            TimePickerDialog(ctx,{_,h,m->times=(ScheduleCalculator.parseTimes(times).map{it.format(ScheduleCalculator.timeFormatter)}+LocalTime.of(h,m).format(ScheduleCalculator.timeFormatter)).distinct().sorted().joinToString(", ");showPickerEffect=false},n.hour,n.minute,false).apply { setOnCancelListener { showPickerEffect=false } }.show()
        }
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        TextButton(onBack){Text("← နောက်သို့")}
        Text(if(existingMed==null) "ဆေးအသစ်ထည့်ရန်" else "ဆေးအချက်အလက် ပြင်ဆင်ရန်", fontSize=23.sp, fontWeight=FontWeight.Bold)
        WarningCard("ဆရာဝန်/ဆေးဝါးပညာရှင် ညွှန်ကြားထားသည့် အချိန်နှင့် ပမာဏကိုသာ ထည့်ပါ။ App က ပမာဏမတွက်ပေးပါ။")
        Field(name,{name=it},"ဆေးအမည် *")
        Field(generic,{generic=it},"Generic name (optional)")
        Field(dose,{dose=it},"သောက်ရန်ပမာဏနှင့် unit * — ဥပမာ 1 tablet")
        Text("ဆေးအမျိုးအစား", modifier=Modifier.padding(top=9.dp))
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement=Arrangement.spacedBy(6.dp), verticalAlignment=Alignment.Top) { medicineTypes.forEach { FilterChip(selected=type==it,onClick={type=it},label={Text(it)}) } }
        // Remove appears only while a photo reference is set, and it clears only the reference
        // held by the form.
        Row(horizontalArrangement=Arrangement.spacedBy(8.dp), verticalAlignment=Alignment.Top) { OutlinedButton({picker.launch("image/*")}){Text("ဓာတ်ပုံထည့်ရန်")}; if(photo.isNotBlank()){ TextButton({photo=""}){Text("ဖျက်")}} }
        MedicationPhoto(photo)
        Field(instructions,{instructions=it},"ဆေးညွှန်ကြားချက်/မှတ်ချက်")
        Field(food,{food=it},"အစာနှင့်ပတ်သက်သော ညွှန်ကြားချက် (optional)")
        Field(doctor,{doctor=it},"ဆေးညွှန်ကြားသူ (optional)")
        Field(pharmacy,{pharmacy=it},"ဆေးဆိုင် (optional)")
        HorizontalDivider(Modifier.padding(vertical=12.dp))
        Text("သတိပေးအချိန်", fontSize=19.sp, fontWeight=FontWeight.Bold)
        Field(start,{start=it},"စတင်ရက် YYYY-MM-DD *")
        // DatePickerDialog months are zero-based, hence monthValue-1 going in and m+1 coming out;
        // an unparsable start opens the picker on today.
        OutlinedButton({val d=runCatching{LocalDate.parse(start)}.getOrNull()?:LocalDate.now(); DatePickerDialog(ctx,{_,y,m,day->start=LocalDate.of(y,m+1,day).toString()},d.year,d.monthValue-1,d.dayOfMonth).show()}){Text("ပြက္ခဒိန်မှ စတင်ရက်ရွေး")}
        Field(end,{end=it},"နောက်ဆုံးရက် (မရှိလျှင် အလွတ်ထားပါ)")
        // Same month conversion as the start picker; with no valid end the picker opens a week
        // from today.
        OutlinedButton({val d=runCatching{LocalDate.parse(end)}.getOrNull()?:LocalDate.now().plusDays(7); DatePickerDialog(ctx,{_,y,m,day->end=LocalDate.of(y,m+1,day).toString()},d.year,d.monthValue-1,d.dayOfMonth).show()}){Text("ပြက္ခဒိန်မှ နောက်ဆုံးရက်ရွေး")}
        Field(times,{times=it},"အချိန်များ HH:mm — ဥပမာ 08:00, 20:00")
        OutlinedButton({showPickerEffect=true}){Text("နာရီရွေး")}
        Row(verticalAlignment=Alignment.CenterVertically) { Checkbox(one,{one=it}); Text("တစ်ကြိမ်တည်း (စတင်ရက်တွင်သာ)") }
        // One-time schedules hide the weekday and interval inputs, and save ignores any interval
        // typed before the box was ticked.
        if(!one) {
            Text("အပတ်စဉ် ရက်ရွေးရန်")
            // Each box toggles one bit: unchecking index 2 from 127 gives 127 and 4.inv() = 123.
            for(i in dayNames.indices) Row(verticalAlignment=Alignment.CenterVertically){ Checkbox((mask and (1 shl i))!=0,{mask=if(it) mask or(1 shl i) else mask and (1 shl i).inv()}); Text(dayNames[i]) }
            Field(interval,{interval=it},"နာရီခြားသောက်ရန် (optional, ကျွမ်းကျင်သူညွှန်ကြားချက်သာ)")
            Text("နာရီခြား schedule ကို ပထမဆုံးထည့်ထားသည့်အချိန်မှ စ၍ နာရီအတိအကျတွက်သည်။ သောက်ချိန်လွတ်သွားသော်လည်း မရွှေ့ပါ။", fontSize=12.sp)
        }
        HorizontalDivider(Modifier.padding(vertical=12.dp))
        Text("ဆေးလက်ကျန် (optional)", fontWeight=FontWeight.Bold)
        Field(stock,{stock=it},"လက်ရှိ units အရေအတွက်")
        Field(unitsPerDose,{unitsPerDose=it},"Taken တစ်ကြိမ်မှ နုတ်ရန် units (ရှင်းလင်းမှသာ)")
        if(error.isNotBlank()) Text(error, color=MaterialTheme.colorScheme.error, modifier=Modifier.padding(8.dp))
        Button({
            error=""
            // endDate is null both for a blank end and for an unparsable one; the date rule below
            // tells them apart through end.isNotBlank().
            val startDate=runCatching{LocalDate.parse(start)}.getOrNull(); val endDate=if(end.isBlank()) null else runCatching{LocalDate.parse(end)}.getOrNull()
            // intervalHours is null for a blank field, a non-number or a one-time schedule.
            val intervalHours=if(interval.isNotBlank() && !one) interval.toIntOrNull() else null
            val stockV=if(stock.isBlank()) null else stock.toDoubleOrNull()
            val upd=if(unitsPerDose.isBlank()) null else unitsPerDose.toDoubleOrNull()
            // Rules are checked in order and only the first failure is reported. The else branch
            // runs only after startDate was found non-null, which lets it call toEpochDay
            // directly.
            when {
                name.isBlank() || dose.isBlank() -> error="ဆေးအမည်နှင့် ညွှန်ကြားထားသည့်ပမာဏကို ဖြည့်ပါ"
                startDate==null || (end.isNotBlank() && endDate==null) || (endDate!=null && endDate.isBefore(startDate)) -> error="ရက်စွဲ မမှန်ပါ"
                !ScheduleCalculator.validTimes(times) -> error="HH:mm format အချိန် ၁ ခုမှ ၁၂ ခုထိ ထည့်ပါ"
                // A weekly schedule needs at least one day unless an interval is given, so mask 0
                // with a blank interval stops here.
                !one && interval.isBlank() && mask==0 -> error="အပတ်စဉ် အနည်းဆုံး တစ်ရက်ရွေးပါ"
                // Interval schedules accept 1 to 720 hours and exactly one time; 8 hours with
                // "08:00, 20:00" is rejected.
                !one && interval.isNotBlank() && (intervalHours==null || intervalHours!in 1..720 || ScheduleCalculator.parseTimes(times).size!=1) -> error="နာရီခြား schedule အတွက် နာရီ ၁-၇၂၀ နှင့် အချိန်တစ်ခုသာရွေးပါ"
                (stock.isNotBlank() && (stockV==null || !stockV.isFinite() || stockV<0)) || (unitsPerDose.isNotBlank() && (upd==null || !upd.isFinite() || upd<=0)) -> error="Stock/unit အရေအတွက်မှန်စွာထည့်ပါ"
                else -> {
                    // Text fields are trimmed and the photo string is kept as is. An existing
                    // medication keeps its id and profileId; only a new one takes profileId from
                    // the parameter.
                    val med=Medication(existingMed?.id ?: 0,existingMed?.profileId ?: profileId,name.trim(),generic.trim(),photo,type,dose.trim(),instructions.trim(),food.trim(),doctor.trim(),pharmacy.trim(),stockV,upd)
                    // Times are normalised through parseTimes and timeFormatter and joined with a
                    // bare comma. The pause state is carried over, and new schedules start active.
                    onSave(med, MedicationSchedule(existingSchedule?.id ?: 0,med.id,startDate.toEpochDay(),endDate?.toEpochDay(),ScheduleCalculator.parseTimes(times).joinToString(","){it.format(ScheduleCalculator.timeFormatter)},mask,intervalHours,one,existingSchedule?.active ?: true))
                }
            }
        }, Modifier.fillMaxWidth().height(58.dp).padding(top=5.dp)) { Text("သိမ်းဆီး") }
        Spacer(Modifier.height(45.dp))
    }
}
/**
 * Shared full-width outlined text field used for every input on the form.
 */
@Composable fun Field(value:String,onChange:(String)->Unit,label:String)=OutlinedTextField(value,onChange,Modifier.fillMaxWidth().padding(vertical=5.dp),label={Text(label)},shape=RoundedCornerShape(12.dp))

@Composable fun MedicationPhoto(photo:String) {
    val ctx=LocalContext.current
    // Only values starting with "photo:" resolve to a file under filesDir/med_photos; other
    // values, or a failed decode, give null and nothing is drawn. Keying remember on photo means
    // the file is decoded again only when the reference changes.
    val bmp=remember(photo){ if(photo.startsWith("photo:")) try{BitmapFactory.decodeFile(File(ctx.filesDir,"med_photos/"+photo.removePrefix("photo:")).absolutePath)}catch(_:Exception){null} else null }
    bmp?.let{Image(bitmap=it.asImageBitmap(), contentDescription="Medication photo", modifier=Modifier.size(94.dp))}
}

/**
 * Looks up the medicine and its first schedule by id; if the medicine is missing, only the back
 * button and a not-found message show.
 */
@Composable fun MedicineDetailScreen(snapshot:MedicineSnapshot,medicationId:Long,onBack:()->Unit,onEdit:()->Unit,onPause:(MedicationSchedule,Boolean)->Unit,onDelete:()->Unit){
    val m=snapshot.medicines.firstOrNull{it.id==medicationId}; val s=snapshot.schedules.firstOrNull{it.medicationId==medicationId}
    val deleteAsk=remember{mutableStateOf(false)}
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(17.dp)) {
        TextButton(onBack){Text("← နောက်သို့")}
        if(m==null) Text("ဆေးမတွေ့ပါ") else {
            Text("💊 ${m.name}",fontSize=24.sp,fontWeight=FontWeight.Bold); MedicationPhoto(m.photoUri)
            LargeSection("ဆေးညွှန်ကြားချက်"){Text("သောက်ရန်: ${m.dose}");Text("Generic: ${m.genericName.ifBlank{"—"}}");Text("အမျိုးအစား: ${m.type}");Text("မှတ်ချက်: ${m.instructions.ifBlank{"—"}}");Text("အစာနှင့်: ${m.foodNote.ifBlank{"—"}}");Text("ညွှန်ကြားသူ: ${m.professional.ifBlank{"—"}}");Text("ဆေးဆိုင်: ${m.pharmacy.ifBlank{"—"}}")}
            // Without a schedule the section shows placeholders and the paused state. The
            // low-stock warning needs both counts and a positive unitsPerDose, and it shows when
            // at most three doses remain: stock 6 at 2 per dose warns, stock 7 does not.
            LargeSection("အချိန်ဇယား"){Text(s?.timesCsv ?: "မရှိ");Text("စတင် ${s?.let{LocalDate.ofEpochDay(it.startEpochDay)} ?: "—"}");Text("ဆုံး ${s?.endEpochDay?.let{LocalDate.ofEpochDay(it)} ?: "မသတ်မှတ်"}");Text(if(s?.active==true) "🟢 သတိပေးနေသည်" else "⏸ ရပ်ထားသည်"); m.stock?.let{Text("လက်ကျန်: $it units")}; if(m.stock!=null && m.unitsPerDose!=null && m.unitsPerDose>0 && m.stock<=m.unitsPerDose*3) WarningCard("ဆေးလက်ကျန် နည်းနေပါပြီ။ ဆေးဆိုင်/ဆရာဝန်နှင့် သက်ဆိုင်ရာ refill အစီအစဉ်ကို စစ်ဆေးပါ။") }
            Button(onEdit,Modifier.fillMaxWidth().height(52.dp)){Text("ပြင်ဆင်မည်")}
            // The pause button exists only with a schedule. It passes that schedule with the
            // inverted active flag and leaves the write to onPause.
            Spacer(Modifier.height(8.dp)); s?.let{OutlinedButton({onPause(it,!it.active)},Modifier.fillMaxWidth().height(52.dp)){Text(if(it.active) "⏸ သတိပေးချက် ယာယီရပ်ရန်" else "▶ ပြန်စတင်ရန်")}}
            // Delete only raises the confirmation; onDelete runs from the dialog.
            TextButton({deleteAsk.value=true},Modifier.fillMaxWidth()){Text("ဖျက်မည်",color=MaterialTheme.colorScheme.error)}
            SafetyMissedDoseText()
        }
    }
    // The confirm button closes the dialog before calling onDelete, while dismissing or cancelling
    // just clears the flag.
    if(deleteAsk.value) AlertDialog(onDismissRequest={deleteAsk.value=false},confirmButton={Button({deleteAsk.value=false;onDelete()}){Text("ဖျက်မည်")}},dismissButton={TextButton({deleteAsk.value=false}){Text("မဖျက်တော့")}},title={Text("ဖျက်မည်ဆိုရင် သတိပေးချက်ပါ ဖယ်ရှားမည်")},text={Text("ဒီဆေးနှင့်ဆိုင်သော အချိန်ဇယား နှင့် logs မှာ ဆက်စပ်နေသော profile မှာသာ ဖျက်ပါမည်။")})
}
