/*
 * Drives the home page through MainActivity with the Burmese texts from tx. The tests record a
 * dose as taken through its card and the confirmation dialog, check that only the active profile's
 * medicines are shown, and open a medicine's detail from its button.
 */
package com.dorviren.medicinereminder

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dorviren.medicinereminder.data.UserProfile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HomeTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * Stock 10 with 2 units per dose ends at 8 after one confirmed TAKEN. The card's Taken tap
     * only opens the dialog, and the dose is recorded by its Confirm.
     */
    @Test fun todaysDoseCardRecordsTakenAndDeductsStock() {
        val schedule = storeMedication("Amoxil", times = "08:00", stock = 10.0, unitsPerDose = 2.0)
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Amoxil")
        compose.onNodeWithText("08:00").assertExists()
        compose.onNodeWithText("Taken").performClick()
        compose.waitForText("TAKEN ဟု မှတ်မည်လား?")
        compose.onNodeWithText("အတည်ပြုမည်").performClick()
        compose.waitForText("TAKEN")
        // hasText matches the whole text case-sensitively by default, so the state text TAKEN does
        // not match and this finds the button.
        compose.onNode(hasText("Taken")).assertIsNotEnabled()
        runBlocking {
            assertEquals("TAKEN", repo.dao.allEvents().single().status)
            assertEquals(8.0, repo.dao.medication(schedule.medicationId)!!.stock!!, 0.0)
        }
    }

    @Test fun onlyTheActiveProfilesDosesAreListed() {
        storeMedication("Amoxil")
        val otherProfile = runBlocking { repo.dao.putProfile(UserProfile(displayName = "Mother", icon = "👩")) }
        storeMedication("Metformin", profileId = otherProfile)
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Amoxil")
        compose.onAllNodesWithText("Metformin").assertCountEquals(0)
        // Tapping the other profile's chip switches the active profile, after which only its
        // medicine is listed.
        compose.onNodeWithText("👩 Mother").performClick()
        compose.waitForText("Metformin")
        compose.onAllNodesWithText("Amoxil").assertCountEquals(0)
    }

    @Test fun tappingAMedicineOpensItsDetail() {
        storeMedication("Amoxil")
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Amoxil")
        // The medicine buttons follow the dose list in the lazy list, so the test scrolls to the
        // button before clicking it.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("💊 Amoxil"))
        compose.onNodeWithText("💊 Amoxil").performClick()
        compose.waitForText("သောက်ရန်: 1 tablet")
    }
}
